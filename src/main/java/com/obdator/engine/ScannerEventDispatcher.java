/*
 * Holds one process-wide list of scanner listeners and broadcasts scan, definition-update and
 * per-item events to them. Every method locks the list for its whole body, so registration changes
 * wait until a running broadcast finishes. A listener that throws during a broadcast is logged and
 * removed from the list.
 */
package com.obdator.engine;

import java.util.ArrayList;

class ScannerEventDispatcher {
	/**
	 * Shared by all callers and also used as the lock for every method here.
	 */
	private static final ArrayList<ScannerListener> listeners =
		new ArrayList<ScannerListener>();

	protected static void addListener(ScannerListener listener) {
		synchronized (listeners) {
			// A null listener is ignored, and one already present (by equals) is not added again,
			// so each registered listener gets one call per event.
			if (listener != null && !listeners.contains(listener))
				listeners.add(listener);
		}
	}

	protected static void removeListener(ScannerListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	protected static void clearListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	protected static boolean notifyDefUpdateFailed(Exception x) {
		synchronized (listeners) {
			// Starts true, so with no listeners the result is true.
			boolean result = true;
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					// Any false reply makes the result false, but the remaining listeners are
					// still called; a listener that throws does not affect the result.
					if (!listeners.get(i).defUpdateFailed(x))
						result = false;
				} catch (Exception nx) {
					Logging.e("Bad scanner listener encountered", nx);
					// Dropping the throwing listener means later events are no longer sent to it.
					listeners.remove(i);
				}
			}
			return result;
		}
	}

	protected static void notifyScanStarting() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					listeners.get(i).scanStarting();
				} catch (Exception x) {
					Logging.e("Bad scanner listener encountered", x);
					listeners.remove(i);
				}
			}
		}
	}

	protected static void notifyScanComplete(
		int threatsFound, int appsScanned, int filesScanned) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					listeners.get(i).scanComplete(
						threatsFound, appsScanned, filesScanned);
				} catch (Exception x) {
					Logging.e("Bad scanner listener encountered", x);
					listeners.remove(i);
				}
			}
		}
	}

	protected static void notifyUpdatingDefs(int percent) {
		// Definition-update progress goes out as a progress event with no detail text.
		notifyScanProgress(ScannerListener.ScanProgressEventType.UpdatingDefs, percent, null);
	}

	protected static void notifyScanCanceled() {
		// Cancellation is reported as a progress event fixed at 100 percent.
		notifyScanProgress(ScannerListener.ScanProgressEventType.ScanCanceled, 100,
			null);
	}

	protected static void notifyScanProgress(ScannerListener.ScanProgressEventType eventType,
		int percentComplete, String progressDetail) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					listeners.get(i).scanProgressUpdate(eventType,
						percentComplete, progressDetail);
				} catch (Exception x) {
					Logging.e("Bad scanner listener encountered", x);
					listeners.remove(i);
				}
			}
		}
	}
	
	protected static void notifyPackageScanned(String packageName, boolean isThreat, String name) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					listeners.get(i).packageScanned(packageName, isThreat, name);
				} catch (Exception x) {
					Logging.e("Bad scanner listener encountered", x);
					listeners.remove(i);
				}
			}
		}
	}
	
	protected static void notifyFileScanned(String filePath, boolean isThreat, String name) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					listeners.get(i).fileScanned(filePath, isThreat, name);
				} catch (Exception x) {
					Logging.e("Bad scanner listener encountered", x);
					listeners.remove(i);
				}
			}
		}
	}
}
