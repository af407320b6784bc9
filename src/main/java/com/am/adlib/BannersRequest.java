/*
 * Runs one GET for the URL given to execute on a background thread. On the main thread it then
 * clears Ad.request and stores the body in AdData. It finally calls handleData or handleNoData,
 * depending on whether any banners were parsed.
 */
package com.am.adlib;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the app's banners from the ad server, keeps them in AdData and tells the listener.
 */
public class BannersRequest extends AsyncTask<String, Void, String> {

  private final String TAG = BannersRequest.class.getName();
  private AdListener adListener;

  public BannersRequest(AdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  protected String doInBackground(String... urls) {
    DefaultHttpClient httpClient = new DefaultHttpClient();
    try {
      return EntityUtils.toString(httpClient.execute(new HttpGet(urls[0])).getEntity());
    } catch (Exception e) {
      Log.e(TAG, "FETCHING BANNERS FAILED", e);
      // A failed request gives null, which setData turns into no banners, so the listener gets
      // handleNoData, not handleNoInternet.
      return null;
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }

  @Override
  protected void onPostExecute(String json) {
    Ad.request = false;
    AdData ad = AdData.getInstance();
    ad.setData(json);
    if(ad.haveData()) {
      adListener.handleData();
    }
    else {
      adListener.handleNoData();
    }
  }
}
