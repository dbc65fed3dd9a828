/*
 * Reports whether the device has a connected active network. It asks the system
 * ConnectivityManager on every call and keeps only the given Context, so results always reflect
 * the current state.
 */
package com.hq.haoqiao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private final Context context;

	public ConnectionDetector(final Context context) {
		this.context = context;
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean isConnectingToInternet() {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
