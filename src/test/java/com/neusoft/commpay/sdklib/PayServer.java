/*
 * Starts a JDK HttpServer on a free local port and points the base URL of each given configuration
 * key at it. Every request is answered from the replies map and logged to requests. Tests register
 * replies with reply, run the SDK, wait with await until the asynchronous result shows, and then
 * read requests. close stops the server, which is why tests use it in try-with-resources.
 */
package com.neusoft.commpay.sdklib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local payment server on 127.0.0.1 that the SDK's server keys point at. */
public class PayServer implements AutoCloseable {
    /** path -> {status, body, Set-Cookie (or null)} */
    public final Map<String, String[]> replies = new ConcurrentHashMap<>();
    /** "METHOD path?query | Cookie | body" of each request, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PayServer(String... serverKeys) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URLs are set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream body = exchange.getRequestBody()) {
                body.transferTo(in);
            }
            // A missing Cookie header prints as "null" and an empty body as nothing, e.g. "GET
            // /a?x=1 | null | ".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " | "
                    + exchange.getRequestHeaders().getFirst("Cookie") + " | " + in.toString("UTF-8"));
            // Replies are looked up by path alone, so the query string does not matter. A path
            // with no reply gets 404 with body "{}".
            String[] reply = replies.getOrDefault(exchange.getRequestURI().getPath(), new String[] {"404", "{}", null});
            if (reply[2] != null) {
                exchange.getResponseHeaders().add("Set-Cookie", reply[2]);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII JSON is
            // sent whole.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        for (String key : serverKeys) {
            Configuration.getInstance().setBaseUrl(key, "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    public PayServer reply(String path, int status, String json, String setCookie) {
        replies.put(path, new String[] {String.valueOf(status), json, setCookie});
        return this;
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 10 ms pause each, so roughly five seconds plus looper time
        // before the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
