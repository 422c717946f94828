// Stand-in for Fabric's entry point: keeps the kits it is started with; there is no server.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    final Context context;
    final Object[] kits;

    Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric(context, kits);
    }
}
