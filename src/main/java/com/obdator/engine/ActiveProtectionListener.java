package com.obdator.engine;

/**
 * Interface for implementing receipt of callbacks from Active Protection.
 */
public interface ActiveProtectionListener {
	   
	/**
	 * This callback method is run when the Install Shield begins scanning a package.
	 * The purpose of this callback is to indicate to the user that the scan has begun on that
	 * package. 
	 * 
	 * @param packageName    System package name. Unique identifier for application.
	 * @param label	 		 The label of the application being scanned.
	 */
	public void installShieldScanningPackage(String packageName, String label);

	/**
	 * Called when the Install Shield finishes scanning a package, paired with
	 * installShieldScanningPackage.
	 */
	public void installShieldScanComplete(String packageName, String label);

	/**
	 * This callback method is run when a package is found to be malicious. It provides
	 * the definition metadata.
	 * 
	 * @param packageName    System package name. Unique identifier for application.
	 * @param label	 		 The label of the application being scanned.
	 * @param definition	 The definition metadata of the malware.
	 */
	public void installShieldDetection(String packageName, String label, 
			DefinitionMetadata definition);

	/**
	 * This callback method is run when the Execution Shield finds a malicious package.
	 * 
	 * @param packageName    	System package name. Unique identifier for application.
	 * @param label	 			The label of the application being scanned.
	 * @param definition		The definition metadata of the malware.
	 */
	public void executionShieldDetection(String packageName, String label, 
			DefinitionMetadata definition);

	/**
	 * This callback method is run when the File System Shield starts scanning a memory card.
	 * 
	 * @param path    The path being scanned.
	 */
	public void fileSystemShieldScanningMemoryCard(String path);
	
	/**
	 * This callback method is run when the File System Shield finds malware.
	 * 
	 * @param detections   The files on the filesystem where threats were found. 
	 */
	public void fileSystemShieldDetection(MalwareFoundItemFile[] detections);

	/**
	 * This callback method is run when a request USB debug is toggled.
	 * 
	 * @param isOn   Whether or not the setting is on.
	 */
	public void usbDebugShieldSettingChanged(boolean isOn);

	/**
	 * This callback method is run when a request Unknown Sources is toggled.
	 * 
	 * @param isOn   Whether or not the setting is on.
	 */
	public void unknownSourcesShieldSettingChanged(boolean isOn);
	
	/**
	 * The number is the one the Dialer Shield stopped; it can be passed to
	 * ActiveProtection.dialNumberWithoutBlocking to place the call anyway.
	 */
	public void dialerShieldDetection(String number);
	
	/**
	 * Paired with fileSystemShieldScanningMemoryCard for the same path.
	 */
	public void fileSystemShieldScanningMemoryCardComplete(String path);

}
