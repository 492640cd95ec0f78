// Stand-in for the TopOn ad SDK: a plain placeholder banner, and no native ad to show.
package com.ss.toponsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TopOnUtils {
    private static TextView banner;

    public static void initBannerAd(Activity activity) {
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setBackgroundColor(Color.LTGRAY);
    }

    public static void showBannerAdInNewParent(FrameLayout parent) {
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        parent.addView(banner);
    }

    public static void showNativeAd(Activity activity, FrameLayout layout, FrameLayout.LayoutParams params, AdCallBack callBack) {
        callBack.onFailed();
    }
}
