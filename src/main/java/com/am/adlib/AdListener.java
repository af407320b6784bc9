package com.am.adlib;

/**
 * Told by the library's parts what became of the banners' data, the network and the user's taps.
 */
public interface AdListener {

  /** The banners were fetched. */
  public void handleData();

  /** The server has no banners for the app. */
  public void handleNoData();

  /** There is no network to fetch the banners with. */
  public void handleNoInternet();

  /** Stops the timer that fetches the banners again. */
  public void stopNoInternetTimer();

  /**
   * Opens a link in the device's browser.
   * 
   * @param url The link
   */
  public void openBrowser(String url);
}
