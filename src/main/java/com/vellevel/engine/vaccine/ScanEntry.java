/*
 * Plain holder for a named scan summary with a count, a summary text and a duration, each set and
 * read through its own accessor with no checks.
 */
package com.vellevel.engine.vaccine;

public class ScanEntry {

	private String name;
	private int count;
	private String summary;
	private long duration;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}	
}
