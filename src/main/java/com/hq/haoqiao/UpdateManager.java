/*
 * Compares a version string from getSerVer with the installed package's versionName. completeVer
 * reports true only when the server value is non-empty and the two match exactly.
 */
package com.hq.haoqiao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class UpdateManager {

	public boolean completeVer(final Context context) {
		String serverVer = getSerVer(context);
		final String nativeVer = getVerName(context);

		// 服务器版本非空且与本地版本一致
		return !TextUtils.isEmpty(serverVer) && serverVer.equals(nativeVer);
	}


	public int getServerVerCode() {
		return 1;
	}


	/**
	 * Reads the versionName of this app's package. Returns an empty string if it has no versionName.
	 */
	private String getVerName(final Context context) {
		// The value stays empty if getPackageInfo throws, because the exception is printed and not
		// rethrown.
		String verName = "";
		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0); // 获取包信息
			verName = packageInfo.versionName; // 获取版本名称
			if (TextUtils.isEmpty(verName)) {
				verName = "";
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return verName;
	}

	public String getSerVer(final Context context) {
		return "";
	}

}
