/*
 * A WebView that loads one banner page at a time from AdData and passes that banner's time, or the
 * time left, to ad.startTimer. It loads a blank page while Ad.loadBlank is set or no banners are
 * parsed. A tapped link goes to the StatListener instead of loading in the view. Showing or hiding
 * the view calls resumeBanner or stopBanner.
 */
package com.am.adlib;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * The banner: shows the fetched banners one after another, each for its own time, and a blank
 * page while there are none. Its timer stops while it is hidden.
 */
public class BannerWebView extends WebView {

  protected static final String BLANK = "about:blank";

  private final String TAG = BannerWebView.class.getName();
  private StatListener statListener;
  private JSONObject banner;

  public BannerWebView(Context context, ViewGroup view, AdListener adListener, StatListener statListener) {
    super(context);
    this.statListener = statListener;
    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A link tapped in the banner's page opens in the browser.
        BannerWebView.this.statListener.bannerClicked(banner.optInt("id"), url);
        // Returning true keeps the WebView from loading the link itself.
        return true;
      }
    });
  }

  /**
   * Sizes the banner to the screen's width.
   */
  public void setParams() {
    // The height is 50 density-independent pixels, so a density of 2.0 gives 100 pixels.
    setLayoutParams(new ViewGroup.LayoutParams(AdScreen.width, (int) (50 * AdScreen.density)));
  }

  /**
   * Shows banner n, for the time it has left or for its own time, then fetches the banners again
   * once they all went round; blank while there are none.
   */
  public void load() {
    AdData data = AdData.getInstance();
    if(Ad.loadBlank || !data.haveData()) {
      loadUrl(BLANK);
      return;
    }
    // A replaced list restarts at index 0 with full time; isNew clears its flag, so this happens
    // once per fetch.
    if(data.isNew()) {
      Ad.n = 0;
      Ad.timeRemaining = 0;
    }
    banner = data.get(Ad.n);
    Log.d(TAG, "LOAD BANNER " + banner);
    // A view is reported only when a banner starts afresh, not when it resumes with time left.
    if(Ad.timeRemaining == 0) {
      statListener.bannerShown(banner.optInt("id"));
    }
    loadUrl(banner.optString("url"));
    Ad ad = Ad.getInstance();
    ad.startTimer(Ad.timeRemaining > 0 ? Ad.timeRemaining : banner.optInt("time"));
    // With two banners, n = 2, 4 and so on end a round and start a fetch, while the banner at
    // index 0 of the old data still shows.
    if(Ad.n > 0 && Ad.n % data.size() == 0) {
      ad.fetchBanners();
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    // Also called when the banner is attached to a window.
    super.onVisibilityChanged(changedView, visibility);
    if(isShown()) {
      Ad.getInstance().resumeBanner();
    }
    else {
      Ad.getInstance().stopBanner();
    }
  }
}
