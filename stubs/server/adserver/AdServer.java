/*
 * Stand-in for the ad network's API server, for the tests and the start: an HTTP server on
 * 127.0.0.1 at a free port. The ad requests (requestAdsAll.json, reportUUID.json) answer
 * {"Customs":[],"Icons":[...],"Popups":{},"Imp":{...}} with as many icons as the request's count
 * asks (one without it) when useIcon=1, none when useIcon=0; each icon's image is icon.png here.
 * The report endpoints answer {}. Every request it got is kept in requests.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    /** The API base address, for the meta-data gamefeat_api_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        if (path.equals("icon.png")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, "image/png", png.toByteArray());
        } else if (path.equals("requestAdsAll.json") || path.equals("reportUUID.json")) {
            reply(exchange, "application/json", ads(params).getBytes("UTF-8"));
        } else if (path.matches("report(Click|UrlClick|Cv|PopupCv|IconCv|UrlCv)/")) {
            reply(exchange, "application/json", "{}".getBytes("UTF-8"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String ads(Map<String, String> params) {
        int count = "1".equals(params.get("useIcon")) ? (params.containsKey("count") ? Integer.parseInt(params.get("count")) : 1) : 0;
        StringBuilder icons = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            String adId = "ad_icon_" + i;
            icons.append(i > 1 ? "," : "").append("{\"app_icon_url\":\"").append(url()).append("icon.png\",")
                    .append("\"redirect_url\":\"https://example.com/app").append(i).append("\",")
                    .append("\"app_name\":\"App ").append(i).append("\",\"link_type\":\"market\",")
                    .append("\"package_name\":\"com.example.app").append(i).append("\",\"ad_id\":\"").append(adId).append("\"}");
            shown.append(i > 1 ? "," : "").append(adId);
        }
        return "{\"Customs\":[],\"Icons\":[" + icons + "],\"Popups\":{},"
                + "\"Imp\":{\"Icons\":{\"imp_icon\":\"" + shown + "\",\"imp_icon_self\":\"" + params.getOrDefault("site_id", "") + "\"}}}";
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
