package com.app.adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad network, which is not rebuilt here. A banner is a plain placeholder view, an
 * interstitial is only "loaded", and a rewarded "ad" is a plain dialog: it reports loaded when
 * shown, and when closed, reward earned and then dismissed.
 */
public class AdNetwork {

    public interface RewardedListener {
        void onLoaded();

        void onRewardEarned();

        void onDismissed();
    }

    public static View createBanner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 214, 0));
        banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return banner;
    }

    public static boolean loadInterstitial(Context context) {
        return true;
    }

    public static void showRewarded(Activity activity, RewardedListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Rewarded ad")
                .setMessage("A placeholder for a rewarded ad.")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(d -> {
            listener.onRewardEarned();
            listener.onDismissed();
        });
        dialog.show();
        listener.onLoaded();
    }
}
