package com.obdator.engine;

import android.content.Intent;

/**
 * The ActiveProtectionEvents leverages from ScanEvents.java to define a set
 * of Event Types, and the Extraction routines to pull out the details of 
 * the event from the onActiveMonitorEvent intent.
 * 
 */
public class ActiveProtectionEvents {

	/** <p>The EventTypes enum names the kinds of events reported by Active Protection.
	 */
	public enum EventTypes {
		/**
		 * Prefixes name the source: FSS the File System Shield, IS the Install Shield, ES the
		 * Execution Shield.
		 */
		UNCLASSIFIED
		, FSS_FILE_DOWNLOADED
		, FSS_SCAN_START
		, FSS_DETECTION
		, FSS_SCAN_COMPLETE
		, PACKAGE_ADDED
		, PACKAGE_REPLACED
		, PACKAGE_UNINSTALLED
		, IS_SCAN_START
		, IS_DETECTION
		, IS_SCAN_COMPLETE
		, ES_APP_STARTED
		, ES_SCAN_START
		, ES_DETECTION
		, ES_SCAN_COMPLETE
		, USBDBG_DETECTION
		, UNKSRC_DETECTION
		, DIALER_DETECTION
		, ASYNC_SYSSCAN_STARTED			// The event indicating that a scan is underway.
		, ASYNC_SYSSCAN_CANCELED		// The event indicating that a scan was canceled
		, ASYNC_SYSSCAN_COMPLETE        // The event indicating that an asynchronous scan was completed
		}
	
	/** Extraction routines
	 * These are just wrappers around ScanEvents routines, to allow us to make 
	 * intent extraction routines specifically for ActiveProtection.
	 */
	public final static ActiveProtectionEvents.EventTypes extractEventType(Intent intent) { 
		// Each extractor only forwards to ScanEvents, so the extras layout is defined there.
		return ActiveProtectionIntents.getEventType(intent); }
	public final static boolean extractScanCanceled(Intent intent) {
		return ActiveProtectionIntents.isCanceled(intent); }
	public final static int extractThreatsFound(Intent intent) {
		// The count comes from the event extras; which events carry it is decided in ScanEvents.
		return ActiveProtectionIntents.getThreatsFound(intent); }
	public final static String extractNumberDialed(Intent intent) {
		return ActiveProtectionIntents.getNumberDialed(intent); }
	public final static boolean extractSafe(Intent intent) {
		return ActiveProtectionIntents.isSafe(intent); }
	public final static MalwareFoundItemFile[] extractFileDetections(Intent intent) {
		// This is the array delivered to fileSystemShieldDetection.
		return ActiveProtectionIntents.getFileDetections(intent); }
	public final static String extractFilepath(Intent intent) {
		return ActiveProtectionIntents.getFilePath(intent); }
	public final static String extractPackagename(Intent intent) {
		return ActiveProtectionIntents.getPackageName(intent); }
	public final static String extractDisplayname(Intent intent) {
		return ActiveProtectionIntents.getDisplayName(intent); }
	public final static DefinitionMetadata extractDefinitionMetadata(Intent intent) {
		// This is the definition metadata passed to the Install and Execution Shield detection
		// callbacks.
		return ActiveProtectionIntents.getMatchedDef(intent); }
	
}
