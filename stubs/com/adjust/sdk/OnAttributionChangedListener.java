// Stand-in for the Adjust SDK (an ad attribution service, not served here): only what AdjustManager calls.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
