// Stand-in for Play services' MapsInitializer: not the real library. Nothing needs loading here.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class MapsInitializer {
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
