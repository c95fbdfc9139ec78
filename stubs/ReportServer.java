/*
 * Stand-in for the app's server, which can't be had here: it keeps each report that the app POSTs
 * to /report and answers a GET there with the reports it holds, as a JSON array.
 * Start: java stubs/ReportServer.java 8080
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReportServer {
    public static void main(String[] args) throws IOException {
        List<String> reports = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/report", exchange -> {
            byte[] body;
            synchronized (reports) {
                if (exchange.getRequestMethod().equals("POST")) {
                    reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                body = ("[" + String.join(",", reports) + "]").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Report server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
