/*
 * Mutable counters for a scan: error count, total bytes and file count; only totalBytes has a
 * getter.
 */
package com.vellevel.engine.vaccine;

public class ScanStats {

	private int errorCount;
	private long totalBytes;
	private int fileCount;
	
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
	public long getTotalBytes() {
		return totalBytes;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
}
