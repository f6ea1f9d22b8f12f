// Stand-in for the Baidu ads SDK's AdSettings.
package com.baidu.mobads;

public class AdSettings {
    public static Double getSDKVersion() {
        // Fixed value here; the real SDK reports its own version.
        return 1.0;
    }
}
