/*
 * Keeps one shared copy of the last fetched answer and the array parsed from it. setData replaces
 * both and raises a change flag. isNew reads that flag and clears it. haveData, size and get read
 * the parsed array.
 */
package com.am.adlib;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The banners last fetched from the ad server: a JSON array of {"id", "url", "time"} objects, the
 * time being how long the banner shows, in milliseconds.
 */
public class AdData {

  private static AdData instance = null;
  private String json;
  private JSONArray banners = new JSONArray();
  private boolean changed = false;

  /**
   * Returns the banners' data, made on the first call.
   * 
   * @return the banners' data
   */
  public static AdData getInstance() {
    if(instance == null) {
      instance = new AdData();
    }
    return instance;
  }

  /**
   * Keeps the server's answer; one that isn't a JSON array counts as no banners.
   * 
   * @param json The server's answer, or null if there was none
   */
  protected void setData(String json) {
    // String.valueOf makes null the text "null", so a missing answer is compared and kept as that
    // text; an answer equal to the kept one leaves the flag as it was.
    if(!String.valueOf(json).equals(this.json)) {
      changed = true;
    }
    this.json = String.valueOf(json);
    try {
      banners = new JSONArray(json);
    } catch (Exception e) {
      banners = new JSONArray();
    }
  }

  public boolean haveData() {
    return banners.length() > 0;
  }

  /**
   * Tells whether the data changed since the last call.
   * 
   * @return true if the data is new
   */
  public boolean isNew() {
    // Reading clears the flag, so only the first caller after a change sees true.
    boolean isNew = changed;
    changed = false;
    return isNew;
  }

  protected int size() {
    return banners.length();
  }

  /**
   * Returns the banner to show when the banners went round n times in all.
   * 
   * @param n The count of banners shown on this data
   * @return the banner
   */
  protected JSONObject get(int n) {
    // With three banners, n = 4 picks index 1; callers must check haveData() first, since a length
    // of zero makes the remainder throw.
    return banners.optJSONObject(n % banners.length());
  }
}
