package com.telbeto.edusports;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * Stands in, on this machine (127.0.0.1, a free port), for the app server's device registration
 * (command AppDeviceRegistration). Its registration data names the XMPP account of this machine,
 * from the system properties xmpp.host (localhost), xmpp.port (5222), xmpp.user (device) and
 * xmpp.password (secret). Other commands are refused.
 */
public final class LocalApiServer {
    private final HttpServer server;

    public LocalApiServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lkapi", exchange -> {
            String request = read(exchange.getRequestBody());
            JSONObject reply = new JSONObject();
            try {
                if (request.contains("AppDeviceRegistration")) {
                    reply.put("status_value", 1).put("devicekey", UUID.randomUUID().toString())
                            .put("xusername", System.getProperty("xmpp.user", "device"))
                            .put("xpassword", System.getProperty("xmpp.password", "secret"))
                            .put("xserver", System.getProperty("xmpp.host", "localhost"))
                            .put("xserverdomain", System.getProperty("xmpp.host", "localhost"))
                            .put("xserverport", Integer.getInteger("xmpp.port", 5222)).put("xsslrequired", 0)
                            .put("regstatus", 1);
                } else {
                    reply.put("status_value", 0).put("status_text", "Unknown command");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] body = reply.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/lkapi";
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
