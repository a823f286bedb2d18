// Stand-in for Google's maps library (play-services-maps), which needs Google Play services.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    // nothing to set up; 0 is ConnectionResult.SUCCESS
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
