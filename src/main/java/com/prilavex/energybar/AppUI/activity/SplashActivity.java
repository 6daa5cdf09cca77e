/*
 * Runs the launch screen: it starts gathering ad consent, shows a five-second countdown in
 * tvLoading, and then either shows an app-open ad or opens MainActivity. onCreate only builds the
 * timer, so onResume is what first starts the countdown, and onPause cancels it. The consent
 * callback sets consentGathered, and the timer's onFinish reads that flag to decide whether to
 * keep waiting. Ads can be initialized either right away in onCreate or later from the consent
 * callback, whichever first finds that requests are allowed.
 */
package com.prilavex.energybar.AppUI.activity;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.prilavex.energybar.EnergyBarApplication;
import com.prilavex.energybar.R;

import ads.AdDismissListener;
import ads.AppOpenManager;
import ads.ConsentManager;
import config.AdConfigBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import network.ConnectivityChecker;

import java.util.concurrent.TimeUnit;

public final class SplashActivity extends AppCompatActivity {
    public AppOpenManager appOpenManager;
    private CountDownTimer timer;
    /**
     * Seconds shown to the user, written on each tick and reset to 0 when the countdown finishes.
     */
    private long secondsRemaining;
    /**
     * Set by the consent callback whether or not gathering reported an error; until then, onFinish
     * keeps looping while the device is online.
     */
    private boolean consentGathered;
    public AppCompatTextView tvLoading;

    /**
     * Rejects null, so getTvLoading can only throw when this setter has not been called yet.
     */
    public final void setTvLoading(AppCompatTextView appCompatTextView) {
        Intrinsics.checkNotNullParameter(appCompatTextView, "<set-?>");
        this.tvLoading = appCompatTextView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Application application = getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication(...)");
        AdConfigBuilder adConfigBuilder = EnergyBarApplication.adConfigBuilder;
        Intrinsics.checkNotNullExpressionValue(adConfigBuilder, "adConfigBuilder");
        SharedPreferences sharedPreferences = getSharedPreferences("keepscreenon", Application.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        // Must be set before the countdown finishes, because onFinish reads it through
        // getAppOpenManager, which throws while the field is unset.
        setAppOpenManager(
            new AppOpenManager(
                    application,
                    adConfigBuilder,
                    sharedPreferences,
                    "APP_PURCHASE",
                    CollectionsKt.arrayListOf(SplashActivity.class.getSimpleName()),
                    false,
                    32,
                    null
            )
        );
        setTvLoading(findViewById(R.id.tvLoading));
        final ConsentManager consentManager = EnergyBarApplication.consentManager;
        // consentError is ignored, so only canRequestAds decides whether ads are initialized once
        // gathering ends.
        consentManager.gatherConsent(this, consentError -> {
            consentGathered = true;
            if (consentManager.canRequestAds()) {
                EnergyBarApplication.adManager.initializeAds();
            }
        });
        // Also checked right away, so ads initialize without waiting for the gathering callback
        // when requests are already allowed.
        if (EnergyBarApplication.consentManager.canRequestAds()) {
            EnergyBarApplication.adManager.initializeAds();
        }
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so adding 1 shows 5 down to 1 rather than 4 down to 0. For
                // example, 4999 ms gives 4 + 1 = 5.
                secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1L;
                getTvLoading().setText(getString(R.string.app_loading,secondsRemaining));
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
                // Clears the countdown text before the ad or the next screen appears.
                getTvLoading().setText("");
                if (EnergyBarApplication.consentManager.canRequestAds()) {
                    // Here the redirect to MainActivity happens only from the dismiss callback,
                    // not right after this call.
                    getAppOpenManager().showAdIfAvailable(new AdDismissedCallback(SplashActivity.this));
                } else {
                    // While online and consent gathering has not ended, keep waiting for it by
                    // restarting the countdown
                    if (ConnectivityChecker.isConnected(SplashActivity.this) && !consentGathered) {
                        // Cancel then start restarts the full 5-second countdown, so this loops
                        // every 5 seconds until gathering ends.
                        if(timer != null){
                            timer.cancel();
                        } if(timer != null){
                            timer.start();
                        }

                    }else {
                        // Offline, or once gathering ended without ad consent, the splash goes
                        // straight to the main screen.
                        redirectToMain();
                    }

                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown in the background, so onFinish cannot show an ad or redirect while
        // the screen is hidden.
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(timer != null){
            // start() begins the full five seconds again, so each return to the screen restarts
            // the countdown from 5.
            timer.start();
        }
    }

    private void redirectToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing Back from MainActivity
        // does not return to it.
        finish();
    }

    /**
     * Holds the activity explicitly so that dismissing the ad leads to its redirectToMain.
     */
    final class AdDismissedCallback implements AdDismissListener {
        final SplashActivity activity;

        AdDismissedCallback(SplashActivity splashActivity) {
            this.activity = splashActivity;
        }

        @Override
        public void onAdDismissed() {
            activity.redirectToMain();
        }

    }

    /**
     * Throws if setAppOpenManager has not run, so the trailing return null is never reached.
     */
    public final AppOpenManager getAppOpenManager() {
        AppOpenManager appOpenManager = this.appOpenManager;
        if (appOpenManager != null) {
            return appOpenManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appOpenManager");
        return null;
    }

    public final void setAppOpenManager(AppOpenManager appOpenManager) {
        Intrinsics.checkNotNullParameter(appOpenManager, "<set-?>");
        this.appOpenManager = appOpenManager;
    }

    /**
     * Throws if setTvLoading has not run, so onTick and onFinish depend on onCreate having set the
     * view first.
     */
    public final AppCompatTextView getTvLoading() {
        AppCompatTextView appCompatTextView = this.tvLoading;
        if (appCompatTextView != null) {
            return appCompatTextView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvLoading");
        return null;
    }
}
