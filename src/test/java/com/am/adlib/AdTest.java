/*
 * Drives the banner library end to end against a local HTTP server. For app 1234 the server holds
 * banners 1 and 2, shown for 1 and 2 seconds. Each test resets the statics of Ad and AdData and
 * starts a fresh MainActivity. After each test it waits until no fetch is pending, so no fetch
 * spills into the next test. idle() moves the main looper's clock on, and Await polls for what the
 * HTTP threads do.
 */
package com.am.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.am.AngryTanks.MainActivity;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import servers.AdServer;
import servers.Await;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

  /**
   * The path of a banner fetch for app 1234; its count tells how many fetches ran.
   */
  private static final String GET = "/global/1234/get";
  private static final String PAGE = "http://adserver.example/page/";
  private static AdServer server;
  private Activity activity;
  private RelativeLayout layout;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new AdServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setUp() {
    server.setBanners(1234, banners(1, 2));
    // These statics outlive a test; left as they were, a test would start mid-round or in the
    // blank state of the one before.
    Ad.instance = null;
    Ad.n = 0;
    Ad.timeRemaining = 0;
    Ad.loadBlank = false;
    // This empties the banners, so data from an earlier test does not count as present.
    AdData.getInstance().setData(null);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    layout = new RelativeLayout(activity);
  }

  @After
  public void finishRequest() throws Exception {
    // Ad.request is cleared in BannersRequest.onPostExecute, which runs on the main looper that
    // Await idles.
    Await.until(() -> !Ad.request);
  }

  /** Banners with the given ids, banner i showing for i seconds. */
  private static String banners(int... ids) {
    StringBuilder json = new StringBuilder();
    for (int id : ids) {
      // For ids 1, 2 this gives
      // [{"id":1,"url":PAGE+1,"time":1000},{"id":2,"url":PAGE+2,"time":2000}], with PAGE written
      // out.
      json.append(json.length() == 0 ? "[" : ",")
          .append("{\"id\":" + id + ",\"url\":\"" + PAGE + id + "\",\"time\":" + id * 1000 + "}");
    }
    return json.append("]").toString();
  }

  private static String shown(BannerWebView banner) {
    // The shadow records the last URL given to loadUrl, or null before any.
    return shadowOf(banner).getLastLoadedUrl();
  }

  private static void idle(int millis) {
    idleMainLooper(millis, TimeUnit.MILLISECONDS);
  }

  /** Starts the library as an app does: content, then the banner on top. */
  private BannerWebView createBanner() {
    Ad ad = Ad.start(activity, layout);
    ad.setContentView(new View(activity));
    return ad.createBannerWebView(activity, null);
  }

  /** Starts the library and waits for the first banner. */
  private BannerWebView showBanner() throws Exception {
    BannerWebView banner = createBanner();
    Await.until(() -> (PAGE + 1).equals(shown(banner)));
    return banner;
  }

  @Test
  public void startAsksTheServerOnceForOneInstance() throws Exception {
    int gets = server.count(GET);
    Ad ad = Ad.start(activity, layout);
    Await.until(() -> AdData.getInstance().haveData());
    // A second start, this time with an app id, must return the same object and send no further
    // GET.
    assertSame(ad, Ad.start(activity, 1234));
    assertEquals(gets + 1, server.count(GET));
  }

  @Test
  public void bannersGoRoundEachForItsTimeAndAreCounted() throws Exception {
    int views1 = server.count("/global/1234/view/1"), views2 = server.count("/global/1234/view/2");
    BannerWebView banner = showBanner();
    assertSame(layout, banner.getParent());
    // After banner 1's 1000 ms, banner 2 shows; after its 2000 ms the round wraps to banner 1,
    // which also starts a fetch.
    idle(1000);
    assertEquals(PAGE + 2, shown(banner));
    idle(2000);
    assertEquals(PAGE + 1, shown(banner));
    // Banner 1 was shown twice and banner 2 once; views are sent from other threads, hence the
    // wait.
    Await.until(() -> server.count("/global/1234/view/1") == views1 + 2);
    assertEquals(views2 + 1, server.count("/global/1234/view/2"));
  }

  @Test
  public void newDataStartsAgainAtTheFirstBanner() throws Exception {
    BannerWebView banner = showBanner();
    server.setBanners(1234, banners(3, 4));
    idle(3000);
    // The round is over: banner 1 shows again while the banners are fetched anew.
    assertEquals(PAGE + 1, shown(banner));
    Await.until(() -> !Ad.request);
    // The new list is stored, so when banner 1's 1000 ms end, isNew resets the count and banner 3,
    // first in the new list, shows.
    idle(1000);
    assertEquals(PAGE + 3, shown(banner));
  }

  @Test
  public void withoutNetworkTheBannerIsBlankUntilItIsBack() throws Exception {
    int gets = server.count(GET);
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();
    // With no active network the banner starts blank. Once the network is back, NO_INTERNET_TIME
    // lets the retry run, and exactly one GET is counted.
    shadowOf(cm).setActiveNetworkInfo(null);
    BannerWebView banner = createBanner();
    assertEquals(BannerWebView.BLANK, shown(banner));
    shadowOf(cm).setActiveNetworkInfo(network);
    idle(AdHandler.NO_INTERNET_TIME);
    Await.until(() -> (PAGE + 1).equals(shown(banner)));
    assertEquals(gets + 1, server.count(GET));
  }

  @Test
  public void withoutBannersTheBannerIsBlankAndAsksAgainLater() throws Exception {
    int gets = server.count("/global/999/get");
    ViewGroup container = new FrameLayout(activity);
    activity.setContentView(container);
    // App 999 has no banners set, so the server answers "[]" and the banner stays blank.
    BannerWebView banner = Ad.start(activity, 999).createBannerWebView(activity, container);
    Await.until(() -> !Ad.request);
    assertEquals(BannerWebView.BLANK, shown(banner));
    idle(AdHandler.NO_DATA_TIME);
    // Two GETs in all: the first fetch and the retry after NO_DATA_TIME.
    Await.until(() -> server.count("/global/999/get") == gets + 2);
  }

  @Test
  public void tappedLinkOpensInTheBrowserAndIsCounted() throws Exception {
    int clicks = server.count("/global/1234/click/1");
    BannerWebView banner = showBanner();
    // Calling the client directly acts as a tap on a link in the banner page.
    shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://shop.example/");
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://shop.example/", browser.getDataString());
    Await.until(() -> server.count("/global/1234/click/1") == clicks + 1);
  }

  @Test
  public void hiddenBannerKeepsItsTimeLeft() throws Exception {
    int views1 = server.count("/global/1234/view/1"), views2 = server.count("/global/1234/view/2");
    BannerWebView banner = showBanner();
    // The test expects banner 2 to hold through 5000 hidden ms and to give way only between 900
    // and 1000 ms after it shows again. Banner 2 is reported once, so resuming does not count it
    // again.
    idle(2500);
    layout.setVisibility(View.GONE);
    idle(5000);
    assertEquals(PAGE + 2, shown(banner));
    layout.setVisibility(View.VISIBLE);
    idle(900);
    assertEquals(PAGE + 2, shown(banner));
    idle(100);
    assertEquals(PAGE + 1, shown(banner));
    Await.until(() -> server.count("/global/1234/view/1") == views1 + 2);
    assertEquals(views2 + 1, server.count("/global/1234/view/2"));
  }

  @Test
  public void resumeMovesTheLibraryToTheNewActivity() throws Exception {
    showBanner();
    Ad ad = Ad.getInstance();
    Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
    RelativeLayout nextLayout = new RelativeLayout(next);
    // After resume, a banner made for next must attach to nextLayout, and a tap must start the
    // browser from next.
    Ad.resume(next, nextLayout);
    ad.setContentView(new View(next));
    BannerWebView banner = ad.createBannerWebView(next, null);
    assertSame(nextLayout, banner.getParent());
    Await.until(() -> shown(banner) != null);
    shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://shop.example/");
    assertEquals("http://shop.example/", shadowOf(next).getNextStartedActivity().getDataString());
  }

  @Test
  public void setContentViewPutsTheContentIntoTheLayout() {
    Ad ad = Ad.start(activity, layout);
    View view = new View(activity);
    GLSurfaceView game = new GLSurfaceView(activity), sizedGame = new GLSurfaceView(activity);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
    // A layout id, a plain view, a GLSurfaceView and a sized one go into layout in call order, and
    // layout stays the content. Child 0 is a TextView because simple_list_item_1 inflates to one,
    // and the params given last end up on layout.
    ad.setContentView(android.R.layout.simple_list_item_1);
    ad.setContentView(view);
    ad.setContentView(game);
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertSame(layout, content.getChildAt(0));
    ad.setContentView(sizedGame, params);
    assertSame(layout, content.getChildAt(0));
    assertSame(params, layout.getLayoutParams());
    assertEquals(TextView.class, layout.getChildAt(0).getClass());
    assertSame(view, layout.getChildAt(1));
    assertSame(game, layout.getChildAt(2));
    assertSame(sizedGame, layout.getChildAt(3));
  }
}
