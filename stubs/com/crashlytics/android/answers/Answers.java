// Stand-in for Crashlytics Answers: logs events to android.util.Log instead of a server.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.name + " " + event.attributes);
    }
}
