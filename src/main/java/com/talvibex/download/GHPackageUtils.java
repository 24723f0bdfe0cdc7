/*
 * Reads the package names of installed apps from the package manager, and opens an app by asking
 * the package manager for that package's launch intent.
 */
package com.talvibex.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class GHPackageUtils {
	/**
	 * 已安装应用的包名
	 */
	public static List<String> getPackagesName(Context context) {
		List<String> names = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}

	/**
	 * 打开应用的启动页
	 */
	public static void doStartApplicationWithPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is not installed, or that has no launchable activity, gives a null
		// intent, and then nothing is started.
		if (intent != null) {
			// NEW_TASK lets the start work from a context that is not an Activity, such as the
			// application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
