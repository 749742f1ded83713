// Part of the Answers stand-in (see Answers): a named analytics event.
package com.crashlytics.android.answers;

public class CustomEvent {
    final String name;

    public CustomEvent(String eventName) {
        name = eventName;
    }
}
