/*
 * Copies the activity's display width in pixels and its density into static fields, which
 * BannerWebView.setParams reads; both stay 0 until load runs.
 */
package com.am.adlib;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size, which the banner is sized from.
 */
public class AdScreen {

  protected static int width;
  protected static float density;

  /**
   * Reads the size of the activity's screen.
   * 
   * @param act The activity
   */
  public static void load(Activity act) {
    DisplayMetrics metrics = act.getResources().getDisplayMetrics();
    width = metrics.widthPixels;
    density = metrics.density;
  }
}
