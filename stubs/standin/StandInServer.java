package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in, on this machine, for the app's two web services and its VPN servers. Any GET answers
 * the server list (vpn_servers.csv beside this file); any POST answers the batch IP lookup from
 * standin.properties, "fail" for an IP it does not know; and the VPN ports that standin.properties
 * opens accept connections. start() points the JVM's http.proxyHost and http.proxyPort at it, so
 * the app's own http:// URLs reach it. Run from the project's root.
 */
public class StandInServer {
    private static final String DIR = "stubs/standin/";
    private static final List<Socket> connections = new ArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties data = new Properties();
        try (FileReader reader = new FileReader(DIR + "standin.properties")) {
            data.load(reader);
        }
        byte[] list = Files.readAllBytes(Paths.get(DIR + "vpn_servers.csv"));
        InetAddress loopback = InetAddress.getLoopbackAddress();

        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, list);
                return;
            }
            try {
                JSONArray queries = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONArray answers = new JSONArray();
                for (int i = 0; i < queries.length(); i++) {
                    String ip = queries.getJSONObject(i).getString("query");
                    String city = data.getProperty(ip);
                    answers.put(new JSONObject().put("query", ip).put("status", city != null ? "success" : "fail").put("city", city));
                }
                send(exchange, answers.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        for (String port : data.getProperty("open.ports").split(",")) {
            ServerSocket endpoint = new ServerSocket(Integer.parseInt(port), 50, loopback);
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket connection = endpoint.accept();
                        synchronized (connections) {
                            connections.add(connection);
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
