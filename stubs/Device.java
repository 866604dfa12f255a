// Stand-in for the web interface of Velobox and SmartCube devices: no real device can be had here.
// One small HTTP server per device on its own address, port 80, answering GET / with an HTML page
// whose title and HTTP status are given. stubs/lan.sh starts it behind the stand-in LAN.
// Usage: java stubs/Device.java IP TITLE STATUS [IP TITLE STATUS ...]

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Device {

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 2 < args.length; i += 3) {
            String title = args[i + 1];
            int status = Integer.parseInt(args[i + 2]);
            byte[] page = ("<!DOCTYPE html>\n<html>\n<head>\n<title>" + title + "</title>\n</head>\n"
                    + "<body><h1>" + title + "</h1></body>\n</html>\n").getBytes(StandardCharsets.UTF_8);

            HttpServer server = HttpServer.create(new InetSocketAddress(args[i], 80), 0);
            server.createContext("/", exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(status, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            server.start();
        }
    }
}
