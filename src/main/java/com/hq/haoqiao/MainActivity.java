/*
 * Hosts a WebView for a fixed mobile site and switches between the page and a no-network message
 * with a retry button, using connectivity checks from ConnectionDetector. onCreate wires the
 * WebView clients, runs the first check, and then either loads the home page or shows the offline
 * views. Link clicks, load errors and the retry button repeat that same visibility toggle.
 * webViewUrl is shared state: link clicks set it, retry reloads it, and the back key compares it
 * with the home address to choose between exiting and going back.
 */
package com.hq.haoqiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity  {
	private WebView webView;
	private TextView txt;
	private Button btn;
	private ProgressBar proBar;
	/**
	 * Last URL a link asked to open. It starts as the home address, which the back key compares
	 * against.
	 */
	private String webViewUrl = "http://m.travelsite.example/";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 应用升级
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Checked once here and reused below to choose between loading the home page and showing
		// the offline views.
		Boolean isInternetPresent = cd.isConnectingToInternet();

		// The update check runs only when a connection is present at startup.
		if (isInternetPresent) {
			UpdateManager updateMan = new UpdateManager();

			updateMan.completeVer(this);			
		}


		// 初始化变量
		txt = findViewById(R.id.tipsNoNet);
		btn = findViewById(R.id.button1);
		proBar = findViewById(R.id.progressBar1);

		webView = findViewById(R.id.webView1);
		// JavaScript is enabled for the loaded site, which is why the class suppresses the
		// SetJavaScriptEnabled lint warning.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setBuiltInZoomControls(false);

		// 获取连接请求
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(
					final WebView view, final String url) {
				// Recorded before the connectivity check so that, when offline, the retry button
				// can reload this same link.
				webViewUrl = url;

				// 网络连接检测
				final Boolean isInternetPresent = cd.isConnectingToInternet();

				// Each click checks connectivity again instead of reusing the startup result.
				if (isInternetPresent) {
					webView.setVisibility(View.VISIBLE);
					view.loadUrl(url);
					txt.setVisibility(View.GONE);
					btn.setVisibility(View.GONE);

				} else {
					dialogNetTips();

					webView.setVisibility(View.GONE);
					proBar.setVisibility(View.GONE);
					txt.setVisibility(View.VISIBLE);
					btn.setVisibility(View.VISIBLE);
				}
				// Returning true tells the WebView the click was handled here, so only the
				// explicit loadUrl in the online branch loads the page.
				return true;
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				// A load error shows the same views as having no connection, so retry reloads
				// webViewUrl.
				webView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				txt.setVisibility(View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
			}
		});

		// 加载进度回调
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, final int progress) {
				// progress runs from 0 to 100.
				loadProgressBar(progress);
			}
		});

		if (!isInternetPresent) {

			dialogNetTips();

			webView.setVisibility(View.GONE);

			txt.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);

		} else {
			webView.loadUrl("http://m.travelsite.example/");
			txt.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}

		// Retry reloads the last requested URL only if a connection is now present; otherwise the
		// settings prompt appears again and the offline views stay.
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Boolean isInternetPresent = cd.isConnectingToInternet();

				if (isInternetPresent) {
					webView.loadUrl(webViewUrl);
					webView.setVisibility(View.VISIBLE);
					txt.setVisibility(View.GONE);
					btn.setVisibility(View.GONE);

				} else {
					dialogNetTips();
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// On the home address, back asks to exit instead of walking history. After clicking from
		// home to a page, webViewUrl holds that page, so back uses history if the WebView has any.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && "http://m.travelsite.example/".equals(webViewUrl)) {
			ConfirmExit();// 按确认退出按钮
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with no history left also asks before closing.
			ConfirmExit();

		}else {
			return super.onKeyDown(keyCode, event);
		}
		// Back key events are consumed in all three back branches; other keys return from the
		// default handler above.
		return true;

	}

	public void ConfirmExit() {
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("退出");
		ad.setMessage("确认退出应用?");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int i) {
				finish(); // 关闭activity
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int i) {
			}
		});
		ad.show();// 显示对话框
	}

	public void dialogNetTips() {
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("提示");
		ad.setMessage("网络不可用，是否现在设置网络？");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int i) {
				Intent intent;
				// Above API 10 the standard wireless settings action is used; older releases open
				// the settings app's wireless screen by explicit component name.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					final ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
				}
				startActivity(intent);
			}
		});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int i) {
			}
		});
		ad.show();// 显示对话框
	}

	public void updateTips() {
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("提示");
		ad.setMessage("有新版本，是否更新？");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int i) {

			}
		});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int i) {
			}
		});
		ad.show();// 显示对话框

	}

	public void loadProgressBar(final int progress) {
		// Only exactly 100 counts as finished: 99 keeps the bar visible, while 100 hides it.
		if (progress == 100) {
			proBar.setVisibility(View.GONE);
		} else {
			proBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fetches a fixed page, shows its text in the tips view and reports success or failure with a
	 * toast. Once opened, the connection is disconnected in the finally block.
	 */
	protected void urlConn(){
		try{
			final URL url = new URL("http://www.baidu.com/");
			final HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
			try {
				if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){

					Toast.makeText(getApplicationContext(),
							"连接Google Weather API成功!",
							Toast.LENGTH_SHORT).show();
					final InputStreamReader isr = new InputStreamReader(
							httpconn.getInputStream(),"utf-8");
					String content = "";
					int ch;
					try {
						while((ch = isr.read()) != -1){
							content += (char)ch;
						}
					} finally {
						isr.close();
					}
					txt.setVisibility(View.VISIBLE);
					txt.setText(content);
				}
			} finally {
				httpconn.disconnect();
			}
			}catch(final Exception e){
	            	
	            Toast.makeText(getApplicationContext(),
						"连接Google Weather API失败",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();			}	
	}
}
