/*
 * Stand-in for alexvasilkov's Events bus (com.alexvasilkov.events.Events; not served here): keeps
 * the set of registered receivers. The app posts no events, so delivery is not needed.
 */
package com.alexvasilkov.events;

import java.util.ArrayList;
import java.util.List;

public class Events {

    private static final List<Object> receivers = new ArrayList<>();

    public static synchronized void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }
}
