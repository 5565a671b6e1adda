/*
 * Describes one installed package as ScanTask's listInstalledApps fills it: package name, label,
 * APK path, install time and ApplicationInfo flags. getHash rereads the file at path and returns
 * its SHA-1 from FileHasher, or null if path is unset, the file is missing or hashing fails.
 */
package com.vellevel.engine.vaccine;

import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.scan.model.BaseScanResult;

import java.io.File;

/**
 * インストール済みアプリ
 */
public class InstalledPackageResult extends BaseScanResult {

	private String packageName;
	private String appName;
	private String path;
	private long installTime;
	private int flags;
	@Override
	public String getHash() {
		String sha1Hex = null;
		if(path != null){
			File file = new File(path);
			if(file != null && file.exists()){
				try {
					sha1Hex = FileHasher.getFileSha1(file, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return sha1Hex;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	@Override
	public String getKind() {
		// Returns null, so ScanTask stores a null installer for installed-app hits.
		return null;
	}
	@Override
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}
	/**
	 * ScanTask tests FLAG_SYSTEM in these bits to skip system apps.
	 */
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
}
