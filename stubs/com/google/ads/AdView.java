// Stand-in for the AdMob SDK's banner view: an ad service, not rebuilt. It shows a plain
// placeholder banner and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView, unlike the SDK's AdView, which is a RelativeLayout; getText exists only in
 * this stub.
 */
public class AdView extends TextView {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setText("Ad banner (stand-in) " + adUnitId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setMinHeight((int) (adSize.height * activity.getResources().getDisplayMetrics().density));
    }

    /** Takes the request; the stand-in loads no ad. */
    public void loadAd(AdRequest request) {
    }
}
