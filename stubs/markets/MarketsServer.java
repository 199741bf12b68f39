// Stand-in for the markets API, which can't be reached here: serves GET /api/v3/coins/markets
// from a CSV data file whose header row names the API's fields, one row per coin and vs_currency.
// Run from source: java stubs/markets/MarketsServer.java <port> <data file>
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class MarketsServer {
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(args[1]));
        String[] fields = lines.get(0).split(",");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/v3/coins/markets", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            // Paging and ordering parameters of the real endpoint are ignored here.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String currency = query.getOrDefault("vs_currency", "");
            List<String> ids = List.of(query.getOrDefault("ids", "").split(","));
            boolean known = false;
            StringJoiner coins = new StringJoiner(",", "[", "]");
            for (String line : lines.subList(1, lines.size())) {
                String[] values = line.split(",");
                if (!values[0].equals(currency)) continue;
                known = true;
                // Without ids this returns an empty array, while the real endpoint then lists
                // coins by market cap.
                if (!ids.contains(values[1])) continue;
                StringJoiner coin = new StringJoiner(",", "{", "}");
                for (int i = 1; i < fields.length; i++) {
                    // Every non-numeric cell becomes a JSON string, so a null field is sent as
                    // text rather than the real API's null.
                    String value = values[i].matches("-?[0-9.]+(E-?[0-9]+)?") ? values[i] : '"' + values[i] + '"';
                    coin.add('"' + fields[i] + "\":" + value);
                }
                coins.add(coin.toString());
            }
            byte[] body = (known ? coins.toString() : "{\"error\":\"invalid vs_currency\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(known ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Markets stand-in on http://127.0.0.1:" + args[0]);
    }
}
