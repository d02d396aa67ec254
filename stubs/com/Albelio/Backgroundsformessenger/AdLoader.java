// Stand-in for the ad network's banner, which is not rebuilt here: it shows no ad.
package com.Albelio.Backgroundsformessenger;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {
    private AdLoader() {}

    /**
     * Leaves the banner's place empty and hidden.
     */
    public static void loadAd(Activity activity, LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
