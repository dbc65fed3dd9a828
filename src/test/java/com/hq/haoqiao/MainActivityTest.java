/*
 * Robolectric tests that drive MainActivity through its WebView, network checks, dialogs, back key
 * and HTTP helpers. The connectivity state is switched through the ConnectivityManager shadow
 * before or after start() builds the activity. The tests then call the WebView's client callbacks
 * directly and assert which URL was last loaded and which views are visible. Dialogs are checked
 * and answered through answer(), which also drains the main looper. The last test routes plain
 * HTTP through a throwaway local server by setting the JVM proxy properties.
 */
package com.hq.haoqiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String HOME = "http://m.travelsite.example/";
	private static final String NET_TIPS = "网络不可用，是否现在设置网络？";
	private ConnectivityManager cm;
	private NetworkInfo online;
	private MainActivity activity;
	private WebView view;
	private ShadowWebView web;

	@Before
	public void setUp() {
		cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the default active network so that setOnline(true) can restore it after
		// setOnline(false) has cleared it.
		online = cm.getActiveNetworkInfo();
	}

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = activity.findViewById(R.id.webView1);
		web = shadowOf(view);
	}

	private void setOnline(final boolean on) {
		// A null active network is what ConnectionDetector treats as offline.
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	private int visibility(final int id) {
		return activity.findViewById(id).getVisibility();
	}

	private boolean pressKey(final int keyCode) {
		return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** Checks the latest dialog's title and message, then clicks one of its buttons. */
	private static AlertDialog answer(final String title, final String message, final int button) {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Idling the main looper lets the click handler's posted work run, such as starting an
		// activity or dismissing the dialog, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void assertOnline() {
		assertEquals(View.VISIBLE, visibility(R.id.webView1));
		assertEquals(View.GONE, visibility(R.id.tipsNoNet));
		assertEquals(View.GONE, visibility(R.id.button1));
	}

	private void assertOffline() {
		assertEquals(View.GONE, visibility(R.id.webView1));
		assertEquals(View.GONE, visibility(R.id.progressBar1));
		assertEquals(View.VISIBLE, visibility(R.id.tipsNoNet));
		assertEquals(View.VISIBLE, visibility(R.id.button1));
	}

	@Test
	public void startOnlineLoadsHome() {
		start();
		assertEquals(HOME, web.getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertFalse(view.getSettings().getBuiltInZoomControls());
		assertOnline();
		// An online start must not raise any dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startOfflineAsksForNetworkSettings() {
		setOnline(false);
		start();
		// Offline, the activity is expected to load nothing and to prompt for network settings.
		assertNull(web.getLastLoadedUrl());
		assertOffline();
		answer("提示", NET_TIPS, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		activity.dialogNetTips();
		// The negative button is expected to dismiss the dialog without starting any activity.
		assertFalse(answer("提示", NET_TIPS, AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linkFollowedOfflineIsLoadedByRetry() {
		start();
		// Returning true means the activity loads the link itself, which the shadow records as the
		// last loaded URL.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, HOME + "a"));
		assertEquals(HOME + "a", web.getLastLoadedUrl());

		setOnline(false);
		// Offline, link b is not loaded; the offline views and prompt appear instead.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, HOME + "b"));
		assertOffline();
		answer("提示", NET_TIPS, AlertDialog.BUTTON_NEGATIVE);
		// Retrying while still offline prompts again and leaves a as the last loaded URL.
		activity.findViewById(R.id.button1).performClick();
		answer("提示", NET_TIPS, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(HOME + "a", web.getLastLoadedUrl());

		setOnline(true);
		// Once online, the retry button loads the remembered link b rather than the page last
		// shown.
		activity.findViewById(R.id.button1).performClick();
		assertEquals(HOME + "b", web.getLastLoadedUrl());
		assertOnline();
	}

	@Test
	public void progressAndLoadError() {
		start();
		// Any progress below 100 keeps the bar visible, and 100 hides it.
		web.getWebChromeClient().onProgressChanged(view, 99);
		assertEquals(View.VISIBLE, visibility(R.id.progressBar1));
		web.getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, visibility(R.id.progressBar1));

		// Progress 10 makes the bar visible again, so assertOffline proves that the error path
		// hides it.
		web.getWebChromeClient().onProgressChanged(view, 10);
		web.getWebViewClient().onReceivedError(view, -2, "error", HOME);
		assertOffline();
	}

	@Test
	public void backKey() {
		start();
		web.getWebViewClient().shouldOverrideUrlLoading(view, HOME + "a");
		// The shadow's history flag decides the branch, so with history the back key goes back
		// once and shows no dialog.
		web.setCanGoBack(true);
		assertTrue(pressKey(KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Without history, back asks to confirm exit, and the negative answer keeps the activity
		// open.
		web.setCanGoBack(false);
		pressKey(KeyEvent.KEYCODE_BACK);
		answer("退出", "确认退出应用?", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		// On the home URL it asks even with history.
		web.getWebViewClient().shouldOverrideUrlLoading(view, HOME);
		web.setCanGoBack(true);
		pressKey(KeyEvent.KEYCODE_BACK);
		answer("退出", "确认退出应用?", AlertDialog.BUTTON_POSITIVE);
		// The goBack count stays at 1, which shows that the home URL skipped history and went
		// straight to the exit prompt.
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(activity.isFinishing());
		// Keys other than back are not consumed.
		assertFalse(pressKey(KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void updateTipsAsks() {
		start();
		activity.updateTips();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("否", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		answer("提示", "有新版本，是否更新？", AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void urlConnFetchesThroughLocalProxy() throws Exception {
		final List<String> requests = new ArrayList<>();
		// Port 0 picks a free port. The handler records each method and URI and answers with a
		// fixed UTF-8 body whose length is given in the headers.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			final byte[] body = "页面".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Routing plain HTTP through this server keeps the test off the real network, and proxied
		// requests arrive with absolute URIs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			start();
			activity.urlConn();
			assertEquals("连接Google Weather API成功!", ShadowToast.getTextOfLatestToast());
			assertEquals("页面", ((TextView) activity.findViewById(R.id.tipsNoNet)).getText().toString());
			assertEquals(View.VISIBLE, visibility(R.id.tipsNoNet));

			new HttpUtils().urlConn();
			// HttpUtils.urlConn is expected to issue two GETs in this order.
			assertEquals(List.of("GET http://www.baidu.com/", "GET http://www.travelsite.example/"), requests);

			// With the server stopped, the connection fails and the failure toast is expected.
			server.stop(0);
			activity.urlConn();
			assertEquals("连接Google Weather API失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopping again covers an early assertion failure. The properties are cleared so that
			// later tests are not proxied.
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
