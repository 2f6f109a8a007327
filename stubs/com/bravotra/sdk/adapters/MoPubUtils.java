// Stand-in for the Bravotra ad SDK's MoPub adapter helper (not served; an ad service): no ad is served, so there is
// no ad report to keep.
package com.bravotra.sdk.adapters;

import java.util.Map;

final class MoPubUtils {
    private MoPubUtils() {
    }

    static void setAdReport(String tag, Map<String, Object> localExtras) {
    }
}
