// Stand-in for Huawei HMS Analytics (com.huawei.hms.analytics), which Maven Central does not serve.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    private HiAnalyticsTools() {
    }

    /** The stand-in always logs; nothing to switch on. */
    public static void enableLog() {
    }
}
