/*
 * Runs heuristic device checks: whether USB debugging or installs from unknown sources are on in
 * secure settings, and whether the device looks rooted. The rooted check chains four probes over
 * fixed tables: the build tag string, known rooting APK paths, su binary and rooting-app data
 * paths, and installed package names. Each probe scans its table, stops at the first hit, logs
 * what it checked and returns a flag.
 */
package com.vellevel.securitytoday.device.root;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;

public class RootDetector {

	private static final String sPublicWifis[] =
	{
			"ollehWiFi",
			"olleh GiGa Wifi",
			"T wifi zone",
			"T wifi zone_secure",
			"5G_T wifi zone",
			"5G_T wifi zone_secure",

			"U+zone",
			"FREE_U+zone",

			"Public WiFi Free",
			"Public WiFi Secure",

	};

	// test keys 리스트
	private static final String TEST_KEYS_TAG[] =
	{
		"test-keys"
	};

	// rooting apk
	private static final String ROOTING_APK[] =
	{
		"/system/app/SuperUser.apk",
		"/mnt/sdcard/system/app/SuperUser.apk"
	};

	// su 권한을 위한 Binary Search Path
	private static final String ROOTING_FOLDERS[] =
	{
		"/system/bin/su",
		"/system/xbin/su",
		"/system/sbin/su",
		"/data/data/com.noshufou.android.su",
		"/mnt/sdcard/system/bin/su",
		"/data/data/free.spapa.bankfreed",
		"/mnt/sdcard/system/xbin/su",
		"/mnt/sdcard/data/data/com.noshufou.android.su",
	};

	// 설치되어 있는지 확인할 Package
	private static final String ROOTING_PACKAGES[] =
	{
			"com.flywithu.fakeroot",
			"com.noshufou.android.su",
			"free.spapa.bankfreed",
	};

	/**
	 * usb debug 활성화 여부 체크
     */
	public static boolean isAdbEnabled(Context context) {
		// getInt falls back to 0 when the setting is absent, so a missing value reads as disabled;
		// only exactly 1 counts as enabled.
		boolean bIsUsbEnabled = (
				Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.ADB_ENABLED, 0
				) == 1
		);
		SecurityLog.debug("20160415 hanbit usb debuging enabled result : " + bIsUsbEnabled);
		return bIsUsbEnabled;
	}

	/**
	 * 알수없는 소스에서도 활성화가 되어 있는지 체크
     */
	public static boolean isUnknownSourceEnabled(Context context) {
		// Same rule as the ADB check: absent means 0, and only 1 means enabled.
		boolean bIsUnknownSourceEnabled = (
				Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.INSTALL_NON_MARKET_APPS, 0
				) == 1
		);
		SecurityLog.debug("20160415 hanbit unknown source enabled result : " + bIsUnknownSourceEnabled);
		return bIsUnknownSourceEnabled;
	}

	/**
	 * 루팅여부 체크
     */
	public static boolean isDeviceRooted(Context ctx) {
		// The || chain short-circuits, so the build-tag check runs first and later probes (file
		// lookups, then package manager queries) run only while every earlier one returned false.
		return checkTestKeys() || checkRootApk() || checkSuFolder() || checkRootPackages(ctx);
	}

	/**
	 * test key 여부를 체크한다.
     */
	private static boolean checkTestKeys() {

		boolean bIsRoot = false;

		String sTags = Build.TAGS;
		// A null or empty tag string is treated as not rooted.
		if ((sTags != null) && (sTags.length() > 0))
		{
			for (String sEndMode : TEST_KEYS_TAG)
			{
				SecurityLog.debug("[checkEngMode] -> sEndMode = " + sEndMode);
				// Substring match, so a tag list such as "release-keys,test-keys" still counts as
				// a hit.
				if (sTags.contains(sEndMode))
				{
					bIsRoot = true;
					break;
				}
			}
		}
		SecurityLog.debug("[checkEngMode] -> bIsRoot = " + bIsRoot);
		return bIsRoot;
	}

	/**
	 * rooting apk 체크
     */
	private static boolean checkRootApk()
	{

		boolean bIsRoot = false;

		for (String sRootingApk : ROOTING_APK)
		{
			SecurityLog.debug("[checkRootingApk] -> sRootingApk = " + sRootingApk);
			File apkF = new File(sRootingApk);
			if ((apkF != null) && apkF.exists())
			{
				bIsRoot = true;
				break;
			}
		}

		SecurityLog.debug("[checkRootingApk] -> bIsRoot = " + bIsRoot);
		return bIsRoot;
	}

	/**
	 * su 바이너리 체크
     */
	private static boolean checkSuFolder()
	{
		boolean bIsRoot = false;

		for (String sFolder : ROOTING_FOLDERS)
		{
			SecurityLog.debug("[checkFolder] -> sFolder = " + sFolder);
			File folderF = new File(sFolder);
			// exists() is true for a file or a directory, so both the su binary paths and the app
			// data directories in the table can match.
			if ((folderF != null) && folderF.exists())
			{
				bIsRoot = true;
				break;
			}
		}

		SecurityLog.debug("[checkFolder] -> bIsRoot = " + bIsRoot);
		return bIsRoot;
	}

	/**
	 * root에 필요한 패키지 체크
     */
	private static boolean checkRootPackages(Context ctx)
	{
		boolean bIsRoot = false;

		for (String sPackage : ROOTING_PACKAGES)
		{
			try
			{
				SecurityLog.debug("[checkPackage] -> sPackage = " + sPackage);
				// getPackageInfo throws for a package that is not installed, so a missing package
				// lands in the catch block and the loop moves on to the next name.
				PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(sPackage, 0);
				if (packageInfo != null)
				{
					bIsRoot = true;
					break;
				}
			}
			catch(Exception e)
			{
				// A lookup failure is only logged and counts as not installed.
				SecurityLog.debug(e.toString());
			}
		}

		SecurityLog.debug("[checkPackage] -> bIsRoot = " + bIsRoot);
		return bIsRoot;
	}


}
