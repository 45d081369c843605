package com.obdator.engine;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the Downloads folder under each storage root and schedules a scan for each file once it
 * has stopped changing for FILE_MODIFICATION_SCAN_DELAY milliseconds.
 */
class FileSystemWatcher {

    private static final int FILE_MODIFICATION_SCAN_DELAY = 2000;

    /**
     * Static, so all instances share one set of observers; null means nothing is running, and
     * startObservers only builds a new set from that state.
     */
    private static ArrayList<PathObserver> watchers = null;
    /**
     * Shared by every observer thread and each timer thread, so every access is synchronized on
     * the table itself. Keyed by full file path, with at most one pending timer per path.
     */
    private static Hashtable<String, Timer> pendingTimers = new Hashtable<String, Timer>();

    private Context context;

    abstract private static class PathObserver extends FileObserver {
        String path;
        public PathObserver(String path) {
            super(path);
            this.path = path;
        }
        public String getPath() { return path; }
    } // class

    public FileSystemWatcher(Context context) {
        this.context = context;
    }

    /**
     * Stops first so that startObservers sees a null list and builds observers again for the
     * storage roots that exist now.
     */
    public synchronized boolean refresh() {
        stopObservers();
        return startObservers();
    }

    public synchronized void stop() {
        stopObservers();
    }

    /**
     * Returns false without starting anything if observers are already running. Returns true
     * otherwise, even when no root has a Downloads folder and the list stays empty.
     */
    private boolean startObservers() {
        boolean result = false;

		// Nothing running?
		if (watchers == null) {
			watchers = new ArrayList<PathObserver>();

			// Loop through all the volume roots (external storage, etc.)
			for (File externalStorage : EmptyChecks.getStorageDirs()) {

				// Downloads folder under this root
	            File path = new File(externalStorage, Environment.DIRECTORY_DOWNLOADS);
	            // Roots without a Downloads folder get no observer, so a folder created later is
	            // only picked up by the next refresh.
	            if (path.exists()) {

	            	// Build the observer
	    			PathObserver observer = new PathObserver(path.getAbsolutePath()) {
	    				@Override
	    				public void onEvent(int event, String fileName) {

	    					// FileObserver can deliver a null name for events on the watched
	    					// folder itself; those carry no file to scan.
	    					if (fileName != null) {
	    						String filePath = getPath() + "/" + fileName;

	    						// They're modifying the file again? Reset the timer if there's one running.
	    						if ((event & FileObserver.MODIFY) != 0) {
	    							// A MODIFY after CLOSE_WRITE cancels the pending scan. The
	    							// next CLOSE_WRITE schedules a new one, so the scan runs only
	    							// after writes stop.
	    							synchronized (pendingTimers) {
		    							if (pendingTimers.containsKey(filePath)) {
		    								pendingTimers.get(filePath).cancel();
		    								pendingTimers.remove(filePath);
		    							}
		    						}
	    						}

	    						// File finished being written or any moves in?
	    						if (((event & FileObserver.CLOSE_WRITE) != 0) ||
	    							((event & FileObserver.MOVED_TO) != 0)) {

	    							// Fire off notification to the receiver for notification, then fire off a scan if necessary
    								ActiveProtectionIntents.notifyFileDownloaded(context, filePath);
    		    					// Files already recorded as malware are still announced, but
    		    					// no scan is scheduled for them.
    		    					if (MalwareFoundFileList.getByFilePath(
    		    							context.getApplicationContext(), filePath) == null) {

    		    						Timer timer = new Timer();
        								synchronized (pendingTimers) {
        									// Registered before scheduling so a MODIFY that
        									// arrives right away can find and cancel this timer.
        									pendingTimers.put(filePath, timer);
        								}
        		    					timer.schedule(new TimerTask() {
        		    			            @Override
        		    			            public void run() {
        		    			            	// Removed before the scan starts, so a MODIFY during
        		    			            	// the scan does not cancel a timer that has already
        		    			            	// fired.
        		    			            	synchronized (pendingTimers) {
        		    			            		pendingTimers.remove(filePath);
        		    			            	}

        		    			            	// Launch the scan for this file
        		    			            	ScanLauncher.startFileScan(context, filePath);
        		    			            }
        		    			        }, FILE_MODIFICATION_SCAN_DELAY);
    		    					} // if file not already flagged as malware
	    						} // if written or moved
	    					} // if not null
	    				} // onEvent
	    			};

	    			// Start this observer
	    			observer.startWatching();
	    			watchers.add(observer);
				    Logging.v("Starting FileSystem file observer, watching: " + path.getAbsolutePath());

				}
						
			} // for			

			// Good to go
			result = true;

        }
        
        return result;
    }

    private void stopObservers() {

    	// Log it
        if (watchers != null) {
	        Logging.d("Freeing FileSystem file observer");

	        // Free all watchers
	        for (int x = 0; x < watchers.size(); x++) {
	        	// Each observer is stopped before the list is dropped; otherwise it could keep
	        	// delivering events with no reference left to stop it.
	        	watchers.get(x).stopWatching();
	        	watchers.set(x, null);
	        }
	        
	        // Free array list itself
	        watchers = null;
        }
    }
    
} // class
