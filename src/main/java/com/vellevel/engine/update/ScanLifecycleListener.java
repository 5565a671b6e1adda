/*
 * Listener contract for scan start, stop and error events, with optional millisecond timestamps.
 */
package com.vellevel.engine.update;

public interface ScanLifecycleListener
{
	public void onStart();

	public void onStartedAt(long timeMs);

	public void onError(Exception exception);

	public void onStop();

	public void onStoppedAt(long timeMs);
}
