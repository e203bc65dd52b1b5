// Stand-in for Fabric: starting it with kits does nothing; no report is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return instance;
    }
}
