package com.am.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Banner state lives in static fields shared with one instance made by start(). Each start() or
 * resume() call replaces the activity and layout references.
 */
public class Ad {
  
  public static final String ADLIB_VERSION = "1.5";
  
  private final String TAG = Ad.class.getName();
  private String url;
  protected static Activity activity;
  private AdListener adListener;
  private StatListener statListener;
  private CountDownTimer timer;
  private BannerWebView bannerWebView;
  protected static RelativeLayout rLayout;
  
  protected static int n = 0;
  protected static int timeRemaining = 0;
  protected static boolean request = false;
  protected static boolean loadDefaultBanner = false;
  protected static boolean loadBlank;
  protected static String adBrowserURL;
  protected static Ad instance = null;
  protected static Message adBrowserMsg = null;
  
  protected Ad(Activity act, int appId) {
    url = "http://adserver.example/global/"+appId+"/get";
    adListener = new AdHandler(this);
    statListener = new Statistics(adListener, appId);
    AdScreen.load(act);
    // Needs the static activity to be set already, because networkCheck() reads it. Both start()
    // overloads assign it before constructing.
    fetchBanners();
  }
  
  /**
   * Returns an instance of the Ad library.
   * If the object has not been instantiated, then it returns null.
   * 
   * @return an instance of the Ad library or null
   */
  protected static Ad getInstance(){
	  return instance;
  }
  
  /**
   * Returns an instance of the Ad library.
   * If the object has not been instantiated, then it creates a new Ad library.
   * 
   * @param act The calling activity
   * @param appId The app ID
   * @return an instance of the Ad library
   */
  public static Ad start(Activity act, int appId) {    
    activity = act;
    // Once an instance exists, later calls only refresh the activity, and a different appId is
    // ignored.
    if(instance == null){
      instance = new Ad(act, appId);
    }
    return instance;
  }
  
  /**
   * Returns an instance of the Ad library.
   * If the object has not been instantiated, then it creates a new Ad library.
   * 
   * @param act The calling activity
   * @param rl The relative layout for the banner ad to be placed on
   * @return an instance of the Ad library
   */
  public static Ad start(Activity act, RelativeLayout rl) {
    activity = act;
    // The layout is replaced even when the instance already exists, so banners added later go into
    // this one.
    rLayout = rl;
    if(instance == null){
      try
      {
          ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
          // Bundle.getInt returns 0 for a missing key, so an absent entry gives appId 0 rather
          // than the exception below.
          int appId = ai.metaData.getInt("com.am.adbanner.appId");
          Log.i("App ID", "appId = " + appId);
          instance = new Ad(act, appId);
      }
      catch (PackageManager.NameNotFoundException e)
      {
          throw new RuntimeException("You must set the com.am.adbanner.appId value in the AndroidManifest.xml file.");
      }
    }
    return instance;
  }
  
  /**
   * UPDATE THE ACTIVITY AND RELATIVE LAYOUT VALUES TO THE CURRENT ACTIVITY
   * 
   * @param act - The current activity
   * @param rl - The relative layout view holding the current activity's views
   */
  public static void resume(Activity act, RelativeLayout rl){
	  activity = act;
	  rLayout = rl;
  }
  
  protected BannerWebView getBannerWebView() {
    return bannerWebView;
  }
  
  protected void setBannerWebView(BannerWebView bwv) {
    bannerWebView = bwv;
  }
  
  public BannerWebView createBannerWebView(Context context, ViewGroup view) {
    BannerWebView bannerView = new BannerWebView(context, view, adListener, statListener);
    bannerView.setParams();
    setBannerWebView(bannerView);
    if(view != null) {
      view.removeAllViews();
      view.addView(bannerView);
    }
    else {
      // Without a container, the banner goes into the layout given to start() or resume(), so one
      // of those must have set it.
      rLayout.addView(bannerView);
    }
    return bannerView;
  }
  
  protected void fetchBanners() {
    // While request is set, further calls do nothing, so only one BannersRequest runs at a time.
    // It is set before the task starts.
    if(!request) {
      if(networkCheck()) {
        Log.d(TAG, "SENDING REQUEST TO FETCH BANNERS");
        adListener.stopNoInternetTimer();
        request = true;
        BannersRequest bannersRequest = new BannersRequest(adListener);
        bannersRequest.execute(url);
      }
      else {
        adListener.handleNoInternet();		
      }	
    }
  }
  
  protected void resumeBanner() {
    Log.d(TAG, "RESUME TIMER: " + timeRemaining);
    // Cancelled first so a running countdown can't call load() a second time.
    cancelTimer();
    AdData ad = AdData.getInstance();
    if(ad.haveData()) {
      bannerWebView.load();
    }
    else {
      if(networkCheck()) {
        adListener.handleNoData();
      }
      else {
        adListener.handleNoInternet();
      }
    }
  }
  
  protected void stopBanner() {
    Log.d(TAG, "STOP TIMER: " + timeRemaining);
    cancelTimer();
  }
  
  protected void startTimer(int timeInMilli) {
    Log.d(TAG, "START TIMER. TIME = " + timeInMilli);
    cancelTimer();
    // Ticks once a second, so timeRemaining holds the last tick's value and can be up to a second
    // stale.
    timer = new CountDownTimer(timeInMilli, 1000) {	
      @Override
      public void onTick(long millisUntilFinished) {
        timeRemaining = (int) millisUntilFinished;
      }		
      @Override
      public void onFinish() {
        Log.d(TAG, "BANNER VIEWING TIME OUT");
        timeRemaining = 0;
        AdData ad = AdData.getInstance();
        // n counts timeouts in a row on the same data. It goes back to 0 while a fetch is pending
        // or the data is new. For example, three timeouts on unchanged data leave n at 3.
        if(request || ad.isNew()) {
          n = 0;
        }
        else {
          n++;
        }
        bannerWebView.load();
      }		
    }.start();
  }
  
  private void cancelTimer(){
    if(timer != null) {
      timer.cancel();
      timer = null;
    }
  }
  
  protected static boolean networkCheck(){
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo != null && netInfo.isConnectedOrConnecting())
      return true;
    else
      return false;
  }
  
  /**
   * Replacement for the Activity's setContentView method. This method inflates the given layout,
   * adds it to the relative layout, then sets that layout as the contentView.
   * 
   * @param contentViewLayoutResource Layout resource to inflate and add to the content view
   */
  public void setContentView(int contentViewLayoutResource) {
    ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT);
    LayoutInflater inf = LayoutInflater.from(activity.getBaseContext());
    // Inflated without a parent, so the layout's own root params are dropped and MATCH_PARENT is
    // set instead.
    View activityView = inf.inflate(contentViewLayoutResource, null, false);
    activityView.setLayoutParams(lParams);
    // In a RelativeLayout, children added later draw above earlier ones. The order of these calls
    // and createBannerWebView therefore decides what sits on top.
    rLayout.addView(activityView);
    activity.setContentView(rLayout);
  }
  
  /**
   * Replacement for the Activity's setContentView method. This method adds the passed view to the
   * relative layout, then sets that layout as the contentView.
   * 
   * @param view View to add to the content view
   */
  public void setContentView(View view) {
    ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT);
    view.setLayoutParams(lParams);
    rLayout.addView(view);
    activity.setContentView(rLayout);
  }
  
  /**
   * Adds the passed GLSurfaceView to the relative layout, then sets that layout as the contentView.
   * 
   * @param game The GLSurfaceView to add to the content view
   */
  public void setContentView(GLSurfaceView game){
    ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT);
    game.setLayoutParams(lParams);
    rLayout.addView(game);
    activity.setContentView(rLayout);
  }
  
  /**
   * Adds the passed GLSurfaceView to the relative layout, then sets that layout as the contentView
   * using the given layout params.
   *
   * @param game - The GLSurfaceView
   * @param params - The LayoutParams used when setting the relative layout as the content view
   */
  public void setContentView(GLSurfaceView game, FrameLayout.LayoutParams params){
    ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT);
    game.setLayoutParams(lParams);
    rLayout.addView(game);
    // params size the layout inside the window, while the game fills that layout.
    activity.setContentView(rLayout, params);
  }
}
