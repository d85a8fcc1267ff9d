// Stand-in for the Adjust SDK (an ad attribution service, not served here): only what AdjustManager calls.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;

    @Override
    public String toString() {
        return "AdjustAttribution{network=" + network + "}";
    }
}
