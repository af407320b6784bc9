/*
 * Builds one URL per event from the app id and fires it as a GET on a new thread. It neither waits
 * for nor reads the answer. A click also asks the AdListener to open the tapped link.
 */
package com.am.adlib;

import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends the banners' views and clicks to the ad server, and hands a tapped link on to be opened.
 */
public class Statistics implements StatListener {

  private final String TAG = Statistics.class.getName();
  private AdListener adListener;
  private String url;

  public Statistics(AdListener adListener, int appId) {
    this.adListener = adListener;
    url = "http://adserver.example/global/"+appId+"/";
  }

  public void bannerShown(int bannerId) {
    send(url+"view/"+bannerId);
  }

  public void bannerClicked(int bannerId, String link) {
    send(url+"click/"+bannerId);
    // The browser opens at once, without waiting for the click to be sent.
    adListener.openBrowser(link);
  }

  private void send(final String statUrl) {
    new Thread(new Runnable() {
      public void run() {
        try {
          DefaultHttpClient httpClient = new DefaultHttpClient();
          httpClient.execute(new HttpGet(statUrl));
          httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
          Log.e(TAG, "SENDING " + statUrl + " FAILED", e);
        }
      }
    }).start();
  }
}
