/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 * The channel's extras are none, unless a test's own call sets them.
 */
package com.quicksdk;

import java.util.HashMap;
import java.util.Map;

public class Extend {
    private static final Extend instance = new Extend();
    /** The stand-in channel's number. */
    private static final int CHANNEL_TYPE = 1;
    private final Map<String, String> extras = new HashMap<String, String>();

    public static Extend getInstance() {
        return instance;
    }

    public String getExtrasConfig(String key) {
        return extras.get(key);
    }

    public void setExtrasConfig(String key, String value) {
        extras.put(key, value);
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }
}
