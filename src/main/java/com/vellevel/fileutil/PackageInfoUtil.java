/*
 * Looks up PackageInfo for either an APK file on disk or an installed package. Both methods return
 * null instead of throwing when nothing can be found.
 */
package com.vellevel.fileutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class PackageInfoUtil {

	public static PackageInfo getArchivePackageInfo(Context context, String appPath) {
		PackageInfo packageInfo = null;
		
		// Returns null when the path is null or empty or the file does not exist, and also when
		// PackageManager cannot parse the archive.
		if (appPath != null && appPath.length() > 0) {
			File apk = new File(appPath);
			if(apk.exists()) {
				PackageManager pm = context.getPackageManager();
				packageInfo = pm.getPackageArchiveInfo(appPath, 0);
			}
		}

		return packageInfo;
	}
	
	/**
	 * 설치된 패키지 정보 반환
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try { 
			// Asks for signatures and activities; an exception, such as a package that is not
			// installed, is swallowed and null is returned.
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
		} catch (Exception ignored) { }
        
        return packageInfo;
	}
}
