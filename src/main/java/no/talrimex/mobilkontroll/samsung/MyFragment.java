package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;

/**
 * This is implemented by fragments that take pushed data bundles to refresh their views.
 */
public interface MyFragment 
{    
    /**
     * Calls with new data to update the various information for this fragment
     * 
     * @param bundle New data
     */
    public void updateUI(Bundle bundle);
}
