/*
 * Checks against a local stats server that OnOffLib.on and off each send one event for app 1234.
 * Each event carries the user id kept in the activity's shared preferences. A first on, with no id
 * kept, must store the id the server answers with. Without a network nothing may be sent.
 */
package lib.onoff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import com.am.AngryTanks.MainActivity;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import servers.Await;
import servers.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class OnOffLibTest {

  private static StatsServer server;
  private Activity activity;
  private SharedPreferences prefs;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new StatsServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    prefs = activity.getSharedPreferences(OnOffLib.PREFS_NAME, Context.MODE_PRIVATE);
  }

  @Test
  public void firstOnKeepsTheUserIdTheServerHandsOut() throws Exception {
    new OnOffLib(activity).on();
    // An unset id reads as "0" here; the server hands out a new id for an on from user 0 and files
    // the event under that id.
    Await.until(() -> !prefs.getString("user_id", "0").equals("0"));
    assertEquals(List.of("on"), server.events(1234, prefs.getString("user_id", "0")));
  }

  @Test
  public void laterOnAndOffSendTheKeptId() throws Exception {
    // commit writes at once, so the library finds 77 when it is built.
    prefs.edit().putString("user_id", "77").commit();
    OnOffLib lib = new OnOffLib(activity);
    lib.on();
    Await.until(() -> server.events(1234, "77").size() == 1);
    lib.off();
    Await.until(() -> server.events(1234, "77").size() == 2);
    assertEquals(List.of("on", "off"), server.events(1234, "77"));
  }

  @Test
  public void noNetworkSendsNothing() throws Exception {
    prefs.edit().putString("user_id", "78").commit();
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    OnOffLib lib = new OnOffLib(activity);
    lib.on();
    lib.off();
    // An absence can't be awaited, so the test gives any sending threads a fixed half second
    // before checking.
    Thread.sleep(500);
    assertEquals(List.of(), server.events(1234, "78"));
  }
}
