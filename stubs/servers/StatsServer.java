/*
 * Working replacement for the stats server (stats.example), which is not part of this project:
 * GET /statistics/set/<on|off>/<appId>/<userId> keeps the event for that app and user, and an on
 * with user id 0 first hands out a new user id as {"user_id":"<id>"}.
 */
package servers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StatsServer extends StandIn {

  private final Map<String, List<String>> events = new ConcurrentHashMap<>();
  private final AtomicInteger lastUserId = new AtomicInteger();

  public StatsServer() throws IOException {
    super("stats.example", "/statistics/set/");
  }

  @Override
  protected String reply(String[] path) {
    String onOff = path[3], userId = path[5], reply = "";
    if (onOff.equals("on") && userId.equals("0")) {
      userId = String.valueOf(lastUserId.incrementAndGet());
      reply = "{\"user_id\":\"" + userId + "\"}";
    }
    events.computeIfAbsent(path[4] + "/" + userId, k -> new CopyOnWriteArrayList<>()).add(onOff);
    return reply;
  }

  /** The on and off events kept for an app and user, oldest first. */
  public List<String> events(int appId, String userId) {
    return events.getOrDefault(appId + "/" + userId, List.of());
  }
}
