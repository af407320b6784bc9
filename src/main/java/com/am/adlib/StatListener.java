package com.am.adlib;

/**
 * Counts what the user does with the banners.
 */
public interface StatListener {

  /**
   * A banner was shown.
   * 
   * @param bannerId The banner's ID
   */
  public void bannerShown(int bannerId);

  /**
   * The user tapped a link in a banner.
   * 
   * @param bannerId The banner's ID
   * @param url The link
   */
  public void bannerClicked(int bannerId, String url);
}
