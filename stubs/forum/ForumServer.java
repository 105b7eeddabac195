package forum;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.context.AppConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the forum server: a small HTTP server on localhost, on the port of the forum URL in
 * the app config, serving the forum of forum.json beside this file (its switches and members) with
 * sessions kept in memory. It answers GET /config, POST /signin (user name and password: a cookie
 * and a token), GET /user (the member of the cookie's session, null for a guest) and POST
 * /signout (ends the cookie's session when the token matches). Run from the project's root.
 */
public final class ForumServer {

    private static final Gson GSON = new Gson();

    static final class Forum {
        JsonObject config;
        List<Member> members;
    }

    static final class Member {
        long userId;
        String userName;
        String password;
        String avatarUrl;
    }

    /** A request's body: the sign-in's user name and password, or the sign-out's token. */
    static final class Body {
        String userName;
        String password;
        String token;
    }

    static final class Session {
        final String token = UUID.randomUUID().toString();
        final Member member;

        Session(Member member) {
            this.member = member;
        }
    }

    private ForumServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("Forum stand-in listening on " + server.getAddress());
    }

    public static HttpServer start() throws IOException {
        AppConfig appConfig = GSON.fromJson(Files.readString(Paths.get("src/main/assets/app_config.json")), AppConfig.class);
        int port = URI.create(appConfig.modules.get(0).forumUrl).getPort();
        final Forum forum = GSON.fromJson(Files.readString(Paths.get("stubs/forum/forum.json")), Forum.class);
        // Keyed by the session cookie. The server handles one request at a time.
        final Map<String, Session> sessions = new HashMap<String, Session>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                Session session = sessions.get(cookie);
                switch (exchange.getRequestURI().getPath()) {
                    case "/config":
                        reply(exchange, 200, forum.config);
                        break;
                    case "/signin":
                        Body signIn = body(exchange);
                        for (Member member : forum.members) {
                            if (member.userName.equals(signIn.userName) && member.password.equals(signIn.password)) {
                                String newCookie = "session=" + UUID.randomUUID();
                                Session newSession = new Session(member);
                                sessions.put(newCookie, newSession);
                                exchange.getResponseHeaders().add("Set-Cookie", newCookie + "; HttpOnly");
                                JsonObject reply = new JsonObject();
                                reply.addProperty("token", newSession.token);
                                reply(exchange, 200, reply);
                                return;
                            }
                        }
                        reply(exchange, 401, null);
                        break;
                    case "/user":
                        JsonObject user = null;
                        if (session != null) {
                            user = GSON.toJsonTree(session.member).getAsJsonObject();
                            user.remove("password");
                        }
                        reply(exchange, 200, user);
                        break;
                    case "/signout":
                        if (session != null && session.token.equals(body(exchange).token)) {
                            sessions.remove(cookie);
                            reply(exchange, 200, null);
                        } else {
                            reply(exchange, 403, null);
                        }
                        break;
                    default:
                        reply(exchange, 404, null);
                }
            }
        });
        server.start();
        return server;
    }

    private static Body body(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Body.class);
        }
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
