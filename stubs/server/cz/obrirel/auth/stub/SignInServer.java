/*
 * Stand-in for the login service the account library (cz.obrirel.auth) signs in with, which can't
 * be had here. A plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) for the endpoints that
 * RestTokenProvider and UserProfileAPIImpl call: token (authorization code and refresh grants),
 * weaken, scopes, revoke, goto and the user profile. It issues tokens only for a code it handed
 * out through issueCode(), and answers only tokens it issued and has not revoked.
 * Point the library at it with the system property cz.obrirel.auth.host = baseUrl().
 */
package cz.obrirel.auth.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInServer {

    /** The OAuth path the library appends to the host (SznEnvironment.path). */
    public static final String OAUTH_PATH = "/api/v1/oauth/";

    private static final class Grant {
        final String accountName;
        final int userId;
        final Set<String> scopes;

        Grant(String accountName, int userId, Set<String> scopes) {
            this.accountName = accountName;
            this.userId = userId;
            this.scopes = scopes;
        }
    }

    private static final class AccessToken {
        final Grant grant;
        final long expiresAt;

        AccessToken(Grant grant, long expiresAt) {
            this.grant = grant;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
    private volatile long accessTokenLifetimeSeconds = 3600;
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(OAUTH_PATH + "token", this::token);
        server.createContext(OAUTH_PATH + "weaken", this::weaken);
        server.createContext(OAUTH_PATH + "scopes", this::scopes);
        server.createContext(OAUTH_PATH + "revoke", this::revoke);
        server.createContext(OAUTH_PATH + "goto", this::profileUrl);
        server.createContext("/api/v1/user", this::user);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Host for the library, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The code the login form would hand out after the user signed in: good for one token request.
     * The account gets every scope the login asks for.
     */
    public String issueCode(String accountName, int userId) {
        String code = UUID.randomUUID().toString();
        codes.put(code, new Grant(accountName, userId, null));
        return code;
    }

    /** Lifetime of the access tokens issued from now on; 0 makes them expire at once. */
    public void setAccessTokenLifetime(long seconds) {
        accessTokenLifetimeSeconds = seconds;
    }

    // --- endpoints ---

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        Grant grant;
        if ("authorization_code".equals(form.get("grant_type"))) {
            Grant coded = codes.remove(String.valueOf(form.get("code")));
            if (coded == null || form.get("client_id") == null || form.get("redirect_uri") == null) {
                oauthError(ex, "invalid_grant");
                return;
            }
            // The scopes were asked for on the login form, which the stand-in doesn't serve: "*"
            // stands for all of them, and weakening narrows it to named scopes.
            grant = new Grant(coded.accountName, coded.userId, new LinkedHashSet<>(Arrays.asList("*")));
            String refresh = newToken();
            refreshTokens.put(refresh, grant);
            send(ex, 200, tokenJson(refresh, grant));
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            String refresh = form.get("refresh_token");
            grant = refresh == null ? null : refreshTokens.get(refresh);
            if (grant == null) {
                oauthError(ex, "invalid_grant");
                return;
            }
            send(ex, 200, tokenJson(refresh, grant));
        } else {
            oauthError(ex, "unsupported_grant_type");
        }
    }

    private void weaken(HttpExchange ex) throws IOException {
        Grant grant = refreshTokens.get(bearer(ex));
        Map<String, String> form = form(ex);
        if (grant == null) {
            oauthError(ex, "invalid_grant");
            return;
        }
        Set<String> asked = split(form.get("scope"));
        Set<String> scopes = new LinkedHashSet<>();
        if ("preserve".equals(form.get("action"))) {
            // keep only the given scopes (of those the token has)
            for (String s : asked) {
                if (grant.scopes.contains("*") || grant.scopes.contains(s)) scopes.add(s);
            }
        } else {
            // remove the given scopes
            scopes.addAll(grant.scopes);
            scopes.removeAll(asked);
        }
        String refresh = newToken();
        refreshTokens.put(refresh, new Grant(grant.accountName, grant.userId, scopes));
        send(ex, 200, "{\"status\":200,\"refresh_token\":\"" + refresh + "\"}");
    }

    private void scopes(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        String token = bearer(ex);
        Grant grant = query.contains("grant_type=refresh_token") ? refreshTokens.get(token) : validAccess(token);
        if (grant == null) {
            send(ex, 401, "{\"status\":401,\"message\":\"Unauthorized\"}");
            return;
        }
        List<String> quoted = new ArrayList<>();
        for (String s : grant.scopes) quoted.add("\"" + s + "\"");
        send(ex, 200, "{\"status\":200,\"scopes\":[" + String.join(",", quoted) + "]}");
    }

    private void revoke(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String token = String.valueOf(form.get("token"));
        Grant grant = "refresh_token".equals(form.get("token_type_hint"))
                ? refreshTokens.remove(token) : removeAccess(token);
        if (grant == null) {
            oauthError(ex, "invalid_grant");
            return;
        }
        send(ex, 200, "{\"status\":200,\"access_token\":\"\",\"expires_in\":0,\"token_type\":\"bearer\","
                + "\"refresh_token\":\"" + token + "\",\"user_id\":" + grant.userId
                + ",\"account_name\":\"" + grant.accountName + "\"}");
    }

    private void profileUrl(HttpExchange ex) throws IOException {
        Grant grant = validAccess(bearer(ex));
        if (grant == null) {
            send(ex, 401, "{\"status\":401,\"message\":\"Unauthorized\"}");
            return;
        }
        send(ex, 200, "{\"status\":200,\"location\":\"" + baseUrl() + "/profile/" + grant.userId + "\"}");
    }

    private void user(HttpExchange ex) throws IOException {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        String token = null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("ds")) token = kv[1];
        }
        Grant grant = token == null ? null : validAccess(token);
        if (grant == null) {
            send(ex, 401, "{\"status\":401,\"message\":\"Unauthorized\"}");
            return;
        }
        String[] nameDomain = grant.accountName.split("@", 2);
        send(ex, 200, "{\"status\":200,\"user_id\":" + grant.userId + ",\"username\":\"" + nameDomain[0]
                + "\",\"domain\":\"" + (nameDomain.length > 1 ? nameDomain[1] : "") + "\"}");
    }

    // --- helpers ---

    private String tokenJson(String refresh, Grant grant) {
        String access = newToken();
        accessTokens.put(access, new AccessToken(grant, System.currentTimeMillis() + accessTokenLifetimeSeconds * 1000));
        return "{\"status\":200,\"access_token\":\"" + access + "\",\"expires_in\":" + accessTokenLifetimeSeconds
                + ",\"token_type\":\"bearer\",\"refresh_token\":\"" + refresh + "\",\"user_id\":" + grant.userId
                + ",\"account_name\":\"" + grant.accountName + "\"}";
    }

    private Grant validAccess(String token) {
        AccessToken access = token == null ? null : accessTokens.get(token);
        return access != null && access.expiresAt > System.currentTimeMillis() ? access.grant : null;
    }

    private Grant removeAccess(String token) {
        AccessToken access = accessTokens.remove(token);
        return access == null ? null : access.grant;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    private static Set<String> split(String scopes) {
        Set<String> set = new LinkedHashSet<>();
        if (scopes != null) {
            for (String s : scopes.split(",")) {
                if (!s.trim().isEmpty()) set.add(s.trim());
            }
        }
        return set;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        return form;
    }

    private static void oauthError(HttpExchange ex, String error) throws IOException {
        send(ex, 400, "{\"error\":\"" + error + "\",\"error_description\":\"" + error + "\"}");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
