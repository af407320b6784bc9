/*
 * Base of the server stand-ins in this folder: an HTTP server on port 80 of the address that its
 * host name resolves to, answering each GET of its path with what reply() gives.
 */
package servers;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class StandIn {

  private final HttpServer server;

  protected StandIn(String host, String path) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
    server.createContext(path, exchange -> {
      byte[] body = reply(exchange.getRequestURI().getPath().split("/")).getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  /** The reply to a GET, given the parts of its path. */
  protected abstract String reply(String[] path);

  public void stop() {
    server.stop(0);
  }
}
