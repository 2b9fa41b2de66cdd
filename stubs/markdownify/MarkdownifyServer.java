// Stand-in for the markdownify web service (fuckyeahmarkdown.com/go/) that sharetoapp/Share calls, which
// cannot be had here: a small HTTP server on 127.0.0.1 that fetches the page named by the query parameter
// "u" and answers its content as Markdown (flexmark's HTML-to-Markdown converter does the conversion).
// Tests and tries start it; the app's "markdownify_url" setting points Share at getUrl().
package markdownify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vladsch.flexmark.html2md.converter.FlexmarkHtmlConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class MarkdownifyServer {

    private final HttpServer server;

    /** Port 0 takes a free port. */
    public MarkdownifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/go/", this::handle);
        server.start();
    }

    /** The value for the "markdownify_url" setting: Share appends the encoded page URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/go/?u=";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = null;
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            if (pair.startsWith("u=")) page = URLDecoder.decode(pair.substring(2), "UTF-8");
        int status = 200;
        String answer;
        try {
            URLConnection connection = new URL(page).openConnection();
            try (InputStream in = connection.getInputStream()) {
                answer = FlexmarkHtmlConverter.builder().build().convert(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            status = 502;
            answer = "Cannot markdownify " + page + ": " + e;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** For tries: java markdownify.MarkdownifyServer [port]; prints the URL for the setting. */
    public static void main(String[] args) throws IOException {
        System.out.println(new MarkdownifyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).getUrl());
    }
}
