/*
 * Describes one file found on storage for ScanTask's file walk; its hash is the SHA-1 that
 * FileHasher computes over the file's current contents, so each getHash call rereads the file.
 */
package com.vellevel.engine.vaccine;

import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.scan.model.BaseScanResult;

import java.io.File;

public class FileScanResult extends BaseScanResult {

	private String path;
	private long lastModified;
	private String fileName;
	@Override
	public String getHash() {
		// Stays null when path is unset, the file no longer exists or hashing throws.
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
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	@Override
	public String getPath() {
		return path;
	}
	@Override
	public String getKind() {
		// ScanTask copies this string into the stored record's installer field.
		return "File";
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
}
