/*
 * Reacts to the outcome of a banner fetch. Data leaves the blank state and resumes the banner if a
 * banner view exists. No data or no network loads the blank page and starts a one-shot timer that
 * calls ad.fetchBanners() after 60 or 10 seconds. Only one such timer is kept, and a fetch that
 * brings data cancels it.
 */
package com.am.adlib;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

/**
 * Shows a blank banner while there is no data or no network and fetches the banners again later;
 * shows the banners once they come.
 */
public class AdHandler implements AdListener {

  protected static final int NO_INTERNET_TIME = 10000;
  protected static final int NO_DATA_TIME = 60000;

  private final String TAG = AdHandler.class.getName();
  private Ad ad;
  private CountDownTimer noInternetTimer;

  public AdHandler(Ad ad) {
    this.ad = ad;
  }

  public void handleData() {
    stopNoInternetTimer();
    if(Ad.loadBlank) {
      Ad.loadBlank = false;
      if(ad.getBannerWebView() != null) {
        ad.resumeBanner();
      }
    }
  }

  public void handleNoData() {
    Log.d(TAG, "NO BANNERS FOR THIS APP");
    loadBlank(NO_DATA_TIME);
  }

  public void handleNoInternet() {
    Log.d(TAG, "NO INTERNET CONNECTION");
    loadBlank(NO_INTERNET_TIME);
  }

  public void stopNoInternetTimer() {
    if(noInternetTimer != null) {
      noInternetTimer.cancel();
      noInternetTimer = null;
    }
  }

  public void openBrowser(String url) {
    Ad.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private void loadBlank(int retryTime) {
    // The flag is raised before load() so that BannerWebView.load shows the blank page rather than
    // a banner.
    Ad.loadBlank = true;
    ad.stopBanner();
    BannerWebView bannerWebView = ad.getBannerWebView();
    if(bannerWebView != null) {
      bannerWebView.load();
    }
    // Cancelling first keeps repeated failures from leaving two timers that would each fetch.
    stopNoInternetTimer();
    // The interval equals the whole time, so only onFinish acts; it clears the field before
    // fetching, so a later stopNoInternetTimer has nothing left to cancel.
    noInternetTimer = new CountDownTimer(retryTime, retryTime) {
      @Override
      public void onTick(long millisUntilFinished) {
      }
      @Override
      public void onFinish() {
        noInternetTimer = null;
        ad.fetchBanners();
      }
    }.start();
  }
}
