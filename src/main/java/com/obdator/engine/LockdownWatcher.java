package com.obdator.engine;

import java.util.ArrayList;

/**
 * Class to keep track of listeners for the LockdownListener interface. A class just has to implement the interface
 * and make a call to add itself as a listener and remove itself as a listener when it no longer wants events.
 * 
 */
public class LockdownWatcher {
	/**
	 * One static list is shared by all callers. Every access locks on the list itself.
	 */
	private static ArrayList<LockdownListener> listeners = new ArrayList<LockdownListener>();

	/**
	 * Adds a listener to the list if not already in it.
	 * 
	 * @param listener
	 *            LockdownListener to add
	 */
	public static void addListener(LockdownListener listener) {
		// indexOf compares with equals(), so a listener equal to one already added is not added
		// twice.
		synchronized (listeners) {
			if (listeners.indexOf(listener) < 0) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Removes an existing listener
	 * 
	 * @param listener
	 */
	public static void removeListener(LockdownListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Sends onLockdownReinstate to all the listeners, with errors, if any, trapped.
	 */
	protected static void tellListenersAboutLockdownReinstate() {
		// Listeners run while the list is locked. A listener that calls addListener or
		// removeListener from another thread during this loop will block until it ends.
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					listeners.get(i).onLockdownReinstate();
				} catch (Exception e) {
					// A listener that throws is removed permanently and gets no further events.
					Logging.e("Bad lockdown listener encountered", e);
					// step back so the listener that moves into this slot is not skipped
					listeners.remove(i--);
				}
			}
		}
	}
}
