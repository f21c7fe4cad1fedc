/*
 * Keeps one shared table from statistic name to how many times increment was called for it, and
 * renders it as text. getInstance creates the single instance lazily under the class lock;
 * staticSuperCleaningRoutine drops it so the next call starts with an empty table.
 */
package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Hashtable;

import calrarel.CalraRel;

/**
 * A hash table of usage stats for all named statistics.
 */
public final class UsageCounter {
    private static UsageCounter instance = null;
    private final Hashtable counts;
    private boolean enabled;

    private UsageCounter() {
        this.enabled = true;
        this.counts = new Hashtable();
    }

    public static final synchronized UsageCounter getInstance() {
        if (instance == null) {
            instance = new UsageCounter();
        }
        return instance;
    }

    public final void increment(String name) {
        synchronized (this) {
            if (!this.enabled) {
                return;
            }
            Integer count;
            // A name seen for the first time counts from 0, so its first increment stores 1.
            this.counts.put(name, new Integer(((count = (Integer) this.counts.get(name)) != null ? count.intValue() : 0) + 1));
        }
    }

    public final String toString() {
        // Produces entries like "open=3;" back to back, in the hashtable's enumeration order,
        // which is not sorted.
        StringBuffer buf = new StringBuffer();
        Enumeration keys = this.counts.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            buf.append(new StringBuffer().append(key).append("=").append(this.counts.get(key)).append(";").toString());
        }
        return buf.toString();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.z");
    }

    public static void staticSuperCleaningRoutine() {
        UsageCounter.instance = null;
    }

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.z");
    }
}
