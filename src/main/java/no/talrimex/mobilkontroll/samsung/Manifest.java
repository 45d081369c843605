/*
 * Holds two permission name strings as constants, each under a different package prefix.
 */
package no.talrimex.mobilkontroll.samsung;

public final class Manifest 
{
	public static final class permission 
	{
        public static final String C2D_MESSAGE = "no.talrimex.mobilkontroll.samsung.permission.C2D_MESSAGE";
        public static final String IS_ACTIVE_CHECK = "no.evromex.fmdm.permission.IS_ACTIVE_CHECK";
    }
}
