package no.talrimex.mobilkontroll.samsung.helpers;

import android.content.Context;
import android.text.TextUtils;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;

public class StringHelper
{

	/**
	 * Prevent instantiation of utility class.
	 */
	private StringHelper()
	{
	}

	/**
	 * Returns null or empty input unchanged.
	 */
	public static String getCorrectProductString(String tempString)
	{
		String returnString;

		Context context = FMDMApplication.getAppContext();

		// Replace string containing #PRODUCT_NAME# with current product name 
		if ( !TextUtils.isEmpty(tempString) && tempString.contains("#PRODUCT_NAME#") )
		{
			// Unknown products leave the placeholder in place. Note that replaceAll treats the
			// replacement as a regex replacement, so a '$' or '\' in a product name would be
			// interpreted.
			switch (FlavorHelper.getProduct())
			{
			case TMKNO:
				returnString = tempString.replaceAll("#PRODUCT_NAME#", context.getString(R.string.productName_TMKNO));
				break;
			case TMKDK:
				returnString = tempString.replaceAll("#PRODUCT_NAME#", context.getString(R.string.productName_TMKDK));
				break;
			case MOZO:
				returnString = tempString.replaceAll("#PRODUCT_NAME#", context.getString(R.string.productName_MOZO));
				break;
			case SIKKERMOBIL:
				returnString = tempString.replaceAll("#PRODUCT_NAME#", context.getString(R.string.productName_SIKKERMOBIL));
				break;	
			default:
				returnString = tempString;
			}
		} else
			returnString = tempString;

		return returnString;
	}
	
	/**
	 * Get the correct product string from resources. Occurrences of #PRODUCT_NAME# in the
	 * resource value are replaced with the current product name.
	 * 
	 * @param stringID the resource id of string to "translate" and return
	 * @return the string with #PRODUCT_NAME# replaced with current product name 
	 */
	public static String getCorrectProductString(int stringID)
	{
		Context context = FMDMApplication.getAppContext();
		String tempString = context.getString(stringID);

		return StringHelper.getCorrectProductString(tempString);	
	}

}
