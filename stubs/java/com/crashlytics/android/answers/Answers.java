// Stand-in for the Answers analytics service, which can't be had here: each event is written to the log
// under the tag "Answers" instead of being sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom: " + event.name);
    }
}
