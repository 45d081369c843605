/*
 * Reads boolean and string resources through the application context, and maps a fixed flavor
 * string to a product by substring match.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Constants;

public class FlavorHelper {


	//Get boolean form values.xml.
	public static boolean getBoolean(int id){
		return FMDMApplication.getAppContext().getResources().getBoolean(id);
	}

	//Get String form values.xml.
	public static String getString(int id){
		return FMDMApplication.getAppContext().getResources().getString(id);
	}

	/**
	 * Get product name
	 * @return
	 */
	public static Constants.Product getProduct() {
        // The flavor is fixed here, so getProduct always returns TMKNO; the checks run in order,
        // so a string containing both tmkno and tmkdk would map to TMKNO.
        String flavor = "tmkno_samsung";
        if (flavor.contains("tmkno")) {
			return Constants.Product.TMKNO;
        } else if (flavor.contains("tmkdk")) {
			return Constants.Product.TMKDK;
        } else if (flavor.contains("sikkermobil")) {
			return Constants.Product.SIKKERMOBIL;
		} else {
		// Default to TMKNO
			return Constants.Product.TMKNO;
		}
	}
	
	
}
