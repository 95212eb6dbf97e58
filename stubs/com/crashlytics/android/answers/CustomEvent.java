// Stand-in for Crashlytics' com.crashlytics.android.answers.CustomEvent (not rebuilt here): a
// named event for Answers.logCustom, which sends nothing.
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
