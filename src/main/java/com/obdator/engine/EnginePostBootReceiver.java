package com.obdator.engine;

/**
 * Receiver subclass used after the device boots.
 */
public final class EnginePostBootReceiver extends EngineReceiver {
	
}
