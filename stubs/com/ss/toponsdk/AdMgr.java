// Stand-in for the TopOn ad SDK's switch: there is no ad network here, so no ad is on.
package com.ss.toponsdk;

public class AdMgr {
    public static boolean hasAd = false;
}
