/*
 * Wraps AdNetwork calls for one Activity; the enable flags come from each caller rather than from
 * stored state. The only state kept is the banner view, which lets resumeBannerAd rebuild a banner
 * only after destroyBannerAd has cleared it or none was made.
 */
package com.app.materialwallpaper.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.app.adnetwork.AdNetwork;
import com.app.materialwallpaper.R;

/**
 * The app's ad logic over the ad network: a banner in the screen's banner_ad_view container, an
 * interstitial that is loaded, and a rewarded ad shown on demand.
 */
public class AdsManager {

    Activity activity;
    View bannerView;
    boolean interstitialLoaded;

    public AdsManager(Activity activity) {
        this.activity = activity;
    }

    public void loadBannerAd(boolean isBannerEnabled) {
        FrameLayout container = activity.findViewById(R.id.banner_ad_view);
        // A screen without a banner_ad_view container gets no banner, and bannerView stays null.
        if (!isBannerEnabled || container == null) return;
        bannerView = AdNetwork.createBanner(activity);
        // Clearing the container first keeps a reload from stacking a second banner beside the
        // first.
        container.removeAllViews();
        container.addView(bannerView);
        container.setVisibility(View.VISIBLE);
    }

    public void resumeBannerAd(boolean isBannerEnabled) {
        // bannerView is null only before the first load or after destroyBannerAd, so a live banner
        // is never recreated here.
        if (isBannerEnabled && bannerView == null) {
            loadBannerAd(true);
        }
    }

    public void destroyBannerAd() {
        // The view is detached only from a FrameLayout parent, but the field is cleared in every
        // case.
        if (bannerView != null && bannerView.getParent() instanceof FrameLayout) {
            ((FrameLayout) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }

    public void loadInterstitialAd(boolean isInterstitialEnabled, int interval) {
        // An interval of zero or less turns interstitials off just like the flag does;
        // interstitialLoaded keeps what loadInterstitial returned.
        if (isInterstitialEnabled && interval > 0) {
            interstitialLoaded = AdNetwork.loadInterstitial(activity);
        }
    }

    /**
     * With rewarded ads off, only onError runs. Otherwise the ad reports onLoaded when it shows,
     * and onRewardEarned then onDismissed when it closes.
     */
    public void loadAndShowRewardedAd(boolean isRewardedEnabled, Runnable onLoaded, Runnable onError, Runnable onDismissed, Runnable onRewardEarned) {
        if (!isRewardedEnabled) {
            onError.run();
            return;
        }
        // Each listener callback simply forwards to the matching Runnable, and no callback here
        // runs onError.
        AdNetwork.showRewarded(activity, new AdNetwork.RewardedListener() {
            @Override
            public void onLoaded() {
                onLoaded.run();
            }

            @Override
            public void onRewardEarned() {
                onRewardEarned.run();
            }

            @Override
            public void onDismissed() {
                onDismissed.run();
            }
        });
    }
}
