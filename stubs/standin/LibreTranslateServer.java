// Stand-in LibreTranslate server, as machine translation can't be had here: on localhost only, POST /translate with
// {"q", "source", "target"} answers {"translatedText":"[<source>-><target>] <q>"}, so that a run shows what was asked;
// an empty q is answered, as LibreTranslate does, with status 400 and {"error": ...}.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LibreTranslateServer {
    /** Starts the server on localhost; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", exchange -> {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String q = request.get("q").getAsString();
            JsonObject answer = new JsonObject();
            // Unlike LibreTranslate, which answers 400 when q is absent or a language is
            // unsupported, this stub checks only for an empty q.
            if (q.isEmpty()) {
                answer.addProperty("error", "Invalid request: missing q parameter");
            } else {
                answer.addProperty("translatedText", "[" + request.get("source").getAsString() + "->" + request.get("target").getAsString() + "] " + q);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.has("error") ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        start(port);
        System.out.println("LibreTranslate stand-in on http://localhost:" + port + "/translate");
    }
}
