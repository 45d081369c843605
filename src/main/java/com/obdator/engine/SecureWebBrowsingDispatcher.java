package com.obdator.engine;

import java.util.ArrayList;

/**
 * the web dispatcher is used to dispatch events from the url filter engine to
 * the listeners registered with this object. It is not intended to be used
 * directly by web client code.
 */

final class SecureWebBrowsingDispatcher {

	private static ArrayList<SecureWebBrowsingListener> listeners =
		new ArrayList<SecureWebBrowsingListener>();

	/**
	 * Adds a listener to the internal collection of listeners.
	 */
	public static void addListener(SecureWebBrowsingListener l) {
		synchronized (listeners) {
			// A listener is added only once and null is ignored.
			if ((l != null) && (listeners.indexOf(l) < 0)) {
				listeners.add(l);
			}
		}
	}

	/**
	 * Removes a listener from the internal collection of listeners.
	 */
	public static void removeListener(SecureWebBrowsingListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/*
	 * services
	 * 
	 * Do not call these methods directly, they are exposed to allow the url
	 * filter engine to notify all web client listeners of url classification
	 * events.
	 */
	protected static boolean checkUrlWillBlock(
		String urI,
		UrlClassificationEnum classificationName) {
		// The first listener returning false stops the loop; later listeners are not asked for
		// that URL.
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					// if any listener doesn't allow the URL, return false
					if (!listeners.get(i).urlWillBlock(urI,
						classificationName)) {
						return false;
					}
				} catch (Exception nx) {
					Logging.e(
						"Bad secure web browsing listener encountered", nx);
					// After removal the next listener shifts into index i; stepping back keeps
					// it from being skipped.
					listeners.remove(i);
					--i;
				}
			}
			// allow URL
			return true;
		}
	}

	protected static void notifyUrlBlocked(
		String urI, UrlClassificationEnum classificationName) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					listeners.get(i).urlBlocked(urI, classificationName);
				} catch (Exception x) {
					Logging.e(
						"Bad secure web browsing listener encountered", x);
					listeners.remove(i);
				}
			}
		}
	}

	protected static boolean notifyUrlClassified(
		String urI,
		UrlClassificationEnum classificationName,
		UrlCategory[] categories,
		int riskLevelIndex) {
		synchronized (listeners) {
			// Unlike the block check, all listeners are called; the result is false if any
			// returned false, and true with no listeners.
			boolean result = true;
			for (int i = 0; i < listeners.size(); ++i) {
				try {
					if (!listeners.get(i).urlClassified(urI,
							classificationName, categories, riskLevelIndex))
						result = false;
				} catch (Exception x) {
					Logging.e(
						"Bad secure web browsing listener encountered", x);
					listeners.remove(i);
				}
			}
			return result;
		}
	}
}
