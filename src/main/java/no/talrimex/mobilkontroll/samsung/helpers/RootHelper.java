package no.talrimex.mobilkontroll.samsung.helpers;

import com.obdator.engine.Scanner;

/**
 * Root detection for the boot receiver and the task request; the engine does the checks.
 */
public class RootHelper {

	public enum RootCheckMethod {
		Generic
	}

	/**
	 * The answer comes from the engine; Generic is the only method defined.
	 */
	public static boolean isDeviceRooted(RootCheckMethod method) {
		return Scanner.isRootAvailable();
	}
}
