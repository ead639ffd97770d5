/*
 * Each /auth call keeps its whole query in the concurrent codes map under a random UUID, and
 * /token takes that entry out again, so a code works only once and the token claims come from that
 * stored query rather than from the token request; start must be called before any request is
 * served, and any path other than the three gets a JSON 404.
 */
package idp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import contentserver.ContentServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the publisher's OpenID sign-in service, over HTTPS on 127.0.0.1 with the key in a
 * PKCS12 file: /auth answers an authorization request with a code and its state on the redirect
 * URI, /token exchanges a code once for the ID and access tokens (unsigned JWTs whose claims come
 * from the request: the client, its nonce, and the user of login_hint or the service's one
 * reader), /logout ends the session on the post-logout redirect URI.
 */
public final class IdentityProvider {
    private final HttpsServer server;
    private final String issuer;
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();

    public IdentityProvider(String keyStore, String password, int port) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        issuer = "https://127.0.0.1:" + port;
    }

    public void start() {
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = ContentServer.query(exchange.getRequestURI().getRawQuery());
        switch (exchange.getRequestURI().getPath()) {
            case "/auth": {
                String code = UUID.randomUUID().toString();
                codes.put(code, query);
                redirect(exchange, query.get("redirect_uri") + "?code=" + code + "&state=" + query.get("state"));
                break;
            }
            case "/token": {
                Map<String, String> form = ContentServer.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> authorization = codes.remove(String.valueOf(form.get("code")));
                if (authorization == null || !"authorization_code".equals(form.get("grant_type"))) {
                    send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"unknown or used code\"}");
                    break;
                }
                String user = authorization.getOrDefault("login_hint", "leser@zeitung.example");
                long now = System.currentTimeMillis() / 1000;
                String subject = "u" + Integer.toHexString(user.hashCode());
                String idToken = jwt("{\"iss\":\"" + issuer + "\",\"sub\":\"" + subject + "\",\"aud\":\"" + authorization.get("client_id")
                        + "\",\"exp\":" + (now + 3600) + ",\"iat\":" + now + ",\"email\":\"" + user + "\""
                        + (authorization.containsKey("nonce") ? ",\"nonce\":\"" + authorization.get("nonce") + "\"" : "") + "}");
                String accessToken = jwt("{\"sub\":\"" + subject + "\",\"preferred_username\":\"" + user + "\",\"evolverid\":\""
                        + Math.abs(subject.hashCode()) + "\",\"exp\":" + (now + 3600) + "}");
                send(exchange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + accessToken + "\",\"id_token\":\"" + idToken
                        + "\",\"refresh_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":3600,\"scope\":\"" + authorization.get("scope") + "\"}");
                break;
            }
            case "/logout":
                redirect(exchange, query.get("post_logout_redirect_uri") + (query.containsKey("state") ? "?state=" + query.get("state") : ""));
                break;
            default:
                send(exchange, 404, "{\"error\":\"not_found\"}");
        }
    }

    private static String jwt(String claims) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
