// Stand-in for the licence-manager server (SaaS portal and on-premise server) that the licence
// client talks to. It answers the routes the client calls and reads what it is sent. It lets users
// log in (browser login: /pkce-config.json gives its settings, /authorize shows the code, /oauth/token
// checks the PKCE verifier; access keys, credentials and client credentials) but always refuses a
// licence: lock answers "no licence found", ping "lock not found", status NO_LICENSES, trial start
// "unknown product", trial activation "already activated". The tokens it issues are JWTs signed
// with its own key, whose public half ships as
// com/welvitro/ready/license/slm/storage/jwks.json (kid sbl-v1).
package slmserver;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LocalLicenseServer {
    private static final String PRIVATE_KEY = "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQCQQmTHVih3JtK25LrwJsE/UyxsFKeRMbltgjc8txIBcvnSmTpL82B8G/Ch+HvjZ0UYHaVkIUDHbMrtKtG2JRyRvII6nJovEJlBSYUV6lYmb+b3BZNFrO0fUJ3zvdNTbWqTC0ov4lqsm6FUMGsecVKO0m/Co6ZhbMs5a77Gu8QkJFr/wUYa+HewXqSzmrtoRZRIUFdwQQ+QnAJNACqNEot7mp1f6kYwC+uo8dJfjs282ANxEuRWDMo5djpSpYv8LWvvhMVlGxYNfhY75ljHc6VH6i5oKFH822zelc7IVu6DWdRO42ujETdl1qxB+4hHhHKEA7h5/J5bd5UsVP8xfPSHAgMBAAECggEAHgolUDkJvh4QfNNOdhmr3hLkyjDW3+45zary86qvjiuyB/+uWwh4DAAJcMD8k1L62VW7Dgm6ooxuCUsEVmiN9W8Ks0fO94P+VdEIbJLak7BzqPa5PyYOTpoL+iiKK/I54hrUvPnmpdDWnGBkvfcdGO6LJT3MtLbh7rgYBuwsoNW9KYoT8fYosXknCVRv0m9mRiZv6i+hnfhU10stIKMD7ftCN9KtHsG82Wg2Wp6cDdbWER7wO4ltiJKVpz3x4dJpltplxccjQcOBML5qnril+7gOmUt2lNYX1ka8mbGME3b45SW2LufN0iHocdVXFCldD4wr2z1B3vHGfrZISOzBWQKBgQDFMrnWAmAZeioQeCZ8sxLnMKjf3DWh2E3BjKleVGi4R7V/KMQA9b7VJ/PwmRe+7xwRazfoECyHR/Qe/tC2lDkR2R5OOJVGuzg6hPVlFLcg2PJg7Fa/tEJGxyQF9YzgWIISNJdruylGtCcep/dCD7adVdy+51WAkmduefsr/fcypQKBgQC7RosdaC+4Pdyg8QxWcKF4cfbHFbHNnzUerH31QAhqHdTLUba7dKmAKz6am57x6CYCRMpvAtHttC8Ox/lav07pRIc0285BW3zlq7sbjs72cSSq4tJOKkWChwxIj+SabQqWaVWsRJycQyohYzUy2X7pJCZF81oNtJXRQqpuY1s+uwKBgQCj02aMIuEPiWxUzly7EFJN+yDxCZMM6BSBDYjPszRklD52a7maSo7FqzF/2s/dcexRlE+X3YgAw4hOD8f5Rt66szP4LA3n+zXVeAwec71H7rQ+TVosXWcKQfrtcHgfEajN0x9RAuZhtN0jHMvP+BnwUBraBnoEHJ0NLQ28GHs7eQKBgQCY/CKuziqVZquyKdf7UR0HCIogzj8mi1VYjm6DB2EYVvA7e7A76CyDUFBe+pvYX92U4t8/2lzlwtjiSUgQ8tEiy+Frs9gFGhiogiZid8HoHjtnAc3tHqkT3QCS0kFcSZFpl/jttkr9d/yVs7aEqJn9GJPPduFs6sWsYbpaXP3v+wKBgQCLAwO5H+amIVTYUgXSeLzCjsQIZqcOr3Io/UuKAdawH3aaAG1mmVqwyKEpX05oxlOBHIy4s1xdk50HCGl9PKzz1zWO8SeRgWsBZfBJcl4dU3zQwzmiEOGUu+QYKqZoQVWa0ruKq21XTErI7aHfhNVVoiLrkXStxXNv9Z32QJf6kQ==";
    private static final String JSON = "application/json";

    private final HttpServer server;
    private final Map<String, String> loginChallenges = new ConcurrentHashMap<>();

    public LocalLicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        LocalLicenseServer licenseServer = new LocalLicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        licenseServer.start();
        System.out.println("Licence server stand-in on http://localhost:" + licenseServer.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Signs a token with this server's key, as the real server signs what it issues.
     */
    public static String sign(JWTCreator.Builder token) {
        try {
            byte[] key = Base64.getDecoder().decode(PRIVATE_KEY);
            RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
            return token.withKeyId("sbl-v1").sign(Algorithm.RSA256(null, privateKey));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean authorized = authorization != null && !authorization.isBlank() && !authorization.equals("Bearer ");

        if (method.equals("HEAD")) {
            reply(exchange, 200, JSON, null);
        } else if (path.equals("/actuator/info")) {
            reply(exchange, 200, JSON, "{\"build\":{\"name\":\"slm-enterprise-license-service\",\"version\":\"2.0.0\"}}");
        } else if (path.equals("/pkce-config.json")) {
            // the SaaS browser login's settings: the login pages of this server
            reply(exchange, 200, JSON, new JSONObject().put("portalEndpoint", "http://" + exchange.getRequestHeaders().getFirst("Host"))
                    .put("redirectUri", "readyapi://login").put("clientId", "readyapi").put("audience", "license-api").toString());
        } else if (path.equals("/account-api/v1/tokens") && method.equals("POST")) {
            JSONObject credentials = new JSONObject(body.isBlank() ? "{}" : body);
            String user = credentials.optString("username", credentials.optString("email"));
            boolean anonymous = user.equals("anonymous.user");
            if (user.isBlank() || (!anonymous && credentials.optString("password").isBlank())) {
                reply(exchange, 400, JSON, "{\"message\":\"The email or password is incorrect.\"}");
            } else {
                reply(exchange, 200, JSON, new JSONObject().put("token", issueToken(user)).put("username", user).toString());
            }
        } else if (path.equals("/account-api/v1/tokens/check")) {
            JSONObject token = new JSONObject(body.isBlank() ? "{}" : body);
            boolean known = !token.optString("token", token.optString("access_token")).isBlank();
            reply(exchange, known ? 200 : 401, JSON, "{}");
        } else if (path.equals("/userinfo")) {
            reply(exchange, authorized ? 200 : 401, JSON, "{\"sub\":\"stand-in\"}");
        } else if (path.equals("/account-api/v1/users/currentuser")) {
            String user = authorized ? "user@localhost" : "anonymous.user";
            reply(exchange, 200, JSON, new JSONObject().put("displayName", user).put("username", user).put("email", user)
                    .put("uuid", UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString())
                    .put("companyName", "Local").toString());
        } else if (path.equals("/authorize")) {
            if (!"code".equals(query.get("response_type")) || isBlank(query.get("client_id")) || isBlank(query.get("code_challenge"))) {
                reply(exchange, 400, "text/html", "<p>Invalid login request.</p>");
            } else {
                String code = UUID.randomUUID().toString();
                loginChallenges.put(code, query.get("code_challenge"));
                reply(exchange, 200, "text/html", "<p>Login code: " + code + "</p>");
            }
        } else if ((path.equals("/oauth/token") || path.equals("/oauth2/token")) && method.equals("POST")) {
            Map<String, String> form = parseForm(body);
            String grantType = String.valueOf(form.get("grant_type"));
            String challenge = loginChallenges.remove(String.valueOf(form.get("code")));
            String subject = switch (grantType) {
                case "client_credentials" -> isBlank(form.get("client_id")) || isBlank(form.get("client_secret")) ? null : form.get("client_id");
                case "authorization_code" -> challenge != null && challenge.equals(challengeOf(form.get("code_verifier"))) ? "user@localhost" : null;
                case "refresh_token" -> isBlank(form.get("refresh_token")) ? null : "user@localhost";
                default -> null;
            };
            if (subject == null) {
                reply(exchange, grantType.equals("client_credentials") ? 401 : 400, JSON, "{\"error\":\"invalid_grant\"}");
            } else {
                reply(exchange, 200, JSON, new JSONObject().put("access_token", issueToken(subject)).put("id_token", issueToken(subject))
                        .put("refresh_token", UUID.randomUUID().toString()).put("token_type", "Bearer").put("expires_in", 3600).toString());
            }
        } else if (path.startsWith("/locking-api/v1/licenses/lock/")) {
            if (!authorized) {
                reply(exchange, 401, JSON, "{\"message\":\"Unauthorized\"}");
            } else if (isBlank(query.get("uuid")) || isBlank(query.get("machineName"))) {
                reply(exchange, 400, JSON, "{\"message\":\"The client signature is missing.\"}");
            } else {
                reply(exchange, 404, JSON, "{\"message\":\"No license found.\"}");
            }
        } else if (path.equals("/locking-api/v1/licenses/ping")) {
            reply(exchange, 404, JSON, "{\"message\":\"Lock not found.\"}");
        } else if (path.equals("/locking-api/v1/licenses/unlock")) {
            reply(exchange, 200, JSON, "{}");
        } else if (path.startsWith("/locking-api/v1/licenses/status/")) {
            String productId = path.substring(path.lastIndexOf('/') + 1);
            reply(exchange, 200, JSON, new JSONObject().put("status", "NO_LICENSES")
                    .put("product", new JSONObject().put("id", Integer.parseInt(productId)).put("name", ""))
                    .put("isTrial", false).put("licenseNumber", "none").put("licenseProperties", "{}").toString());
        } else if (path.startsWith("/account-api/v1/trials/")) {
            reply(exchange, 404, JSON, "{\"message\":\"Unknown product.\"}");
        } else if (path.startsWith("/locking-api/v1/licenses/trial/")) {
            reply(exchange, 403, JSON, "{\"message\":\"A license is already activated.\"}");
        } else {
            reply(exchange, 404, JSON, "{\"message\":\"Not found.\"}");
        }
    }

    private static String issueToken(String subject) {
        return sign(JWT.create().withSubject(subject).withIssuedAt(new Date()).withExpiresAt(Date.from(Instant.now().plusSeconds(3600))));
    }

    private static String challengeOf(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
