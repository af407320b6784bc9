/*
 * Stand-in for the ad server (adserver.example), an ad service that is not rebuilt here:
 * GET /global/<appId>/get serves the banners handed to it for that app ("[]" for an unknown one),
 * and every other GET under /global/ (the banner views and clicks) is counted by its path.
 */
package servers;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer extends StandIn {

  private final Map<String, String> banners = new ConcurrentHashMap<>();
  private final Map<String, Integer> counts = new ConcurrentHashMap<>();

  public AdServer() throws IOException {
    super("adserver.example", "/global/");
  }

  @Override
  protected String reply(String[] path) {
    counts.merge(String.join("/", path), 1, Integer::sum);
    return path[3].equals("get") ? banners.getOrDefault(path[2], "[]") : "";
  }

  /** Hands the server an app's banners: a JSON array of {"id", "url", "time"} objects. */
  public void setBanners(int appId, String json) {
    banners.put(String.valueOf(appId), json);
  }

  /** How many GETs of the path (as "/global/1/view/2") the server got. */
  public int count(String path) {
    return counts.getOrDefault(path, 0);
  }
}
