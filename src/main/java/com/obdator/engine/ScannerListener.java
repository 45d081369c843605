package com.obdator.engine;

//---------------------------------------------------------------------------------------------
/**
 * Event callback interface for scanning events from background scanner.
 */
public interface ScannerListener {
	
	/**
	 * Provides an enumeration of event types for scan progress. 
	 */
	public enum ScanProgressEventType
	{
		/**
		 * UpdatingDefs, ScanningInstalledApps, ScanningFiles and ScanCanceled are the progress
		 * event types passed to scanProgressUpdate.
		 */
		UpdatingDefs,
		ScanningInstalledApps,
		ScanningFiles,
		ScanCanceled
	}
	
	/**
	 * Callback notification of a new scan updating it's progress.
	 */
	public void scanProgressUpdate(final ScanProgressEventType eventType, final int currentProgress, final String message);

	/**
	 * Indicates a background scan has started.
	 */
	public void scanStarting();
	
	/**
	 * Indicates a file has been scanned, identification of whitelisted status is for functionality retrieving from
	 * QuarantineManager
	 */
	public void fileScanned(final String filename, final boolean whiteListed, final String threatName);
	
	/**
	 * Indicates a package has been scanned, identification of whitelisted status is for functionality retrieving from
	 * QuarantineManager
	 */
	public void packageScanned(final String packageName, final boolean whiteListed, final String threatName);
	
	/**
	 * Indicates a background scan has completed. Note, that it's possible for the scan to be completed
	 * when the cancel flag is set. Providing the caller information about the scan that was started:
	 * threats found, then packages scanned, then files scanned.
	 */
	public void scanComplete(final int totalInfectedCount, final int totalPackageCount, final int totalFileCount);
	
	/**
	 * Callback notification indicating a def update failed. Returns true if listener should be removed.
	 */
	public boolean defUpdateFailed(final Exception lastException);
}
