// Stand-in for Fabric's entry point: keeps the kits it is started with; there is no server.
package a.a.a.a;

import android.content.Context;

public class c {
    final Context context;
    final Object[] kits;

    c(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static c a(Context context, Object... kits) {
        return new c(context, kits);
    }
}
