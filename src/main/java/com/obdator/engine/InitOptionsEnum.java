package com.obdator.engine;

/**
 * Initialization options for the engine.
 */
public enum InitOptionsEnum {
	/**
	 * Initialization options; no behaviour is attached in this enum.
	 */
	OPTION_CLOUD_SCAN, 
	OPTION_LOCAL_SCAN, 
	OPTION_FILE_SCAN, 
	OPTION_SECUREWEB,
	OPTION_QRESTORE,
	OPTION_PERSISTENT,
	OPTION_APPREP

}
