/*
 * STAND-IN for the platform server that the SDK talks to: the OAuth2 authorization server, the
 * API gateway (api.json) and the single-sign-on ticket service. The real server cannot be had
 * here, so this small working replacement serves the wire protocol the SDK uses, on the port of
 * `url` in ws.koauth2.properties, for the one client registered there (clientId, clientSecret).
 * It keeps issued codes, tokens and tickets in memory and has a small table of customers and
 * banks; as a stand-in for a sign-in service it has no login page.
 *
 * Start: java stubs/PlatformServer.java [path of ws.koauth2.properties]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    /** What a token was issued for: the client, the customer (null when none) and the scope. */
    static class Grant {
        final String clientId;
        final String customer;
        final String scope;

        Grant(String clientId, String customer, String scope) {
            this.clientId = clientId;
            this.customer = customer;
            this.scope = scope;
        }
    }

    static String clientId;
    static String clientSecret;
    /** name -> password, branchcode, branchname */
    static final Map<String, String[]> CUSTOMERS = new LinkedHashMap<String, String[]>();
    /** bankcode -> bankname */
    static final Map<String, String> BANKS = new LinkedHashMap<String, String>();
    static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    static final Map<String, Grant> TOKENS = new ConcurrentHashMap<String, Grant>();
    static final Map<String, Grant> REFRESH_TOKENS = new ConcurrentHashMap<String, Grant>();
    /** ticket -> the access token it was issued for */
    static final Map<String, String> TICKETS = new ConcurrentHashMap<String, String>();

    public static void main(String[] args) throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(
                args.length > 0 ? args[0] : "src/main/resources/ws.koauth2.properties")) {
            config.load(in);
        }
        clientId = config.getProperty("clientId");
        clientSecret = config.getProperty("clientSecret");
        CUSTOMERS.put("zhangsan", new String[] {"zs123456", "0101", "Futian Branch"});
        CUSTOMERS.put("lisi", new String[] {"ls654321", "0202", "Pudong Branch"});
        BANKS.put("102", "Industrial Bank of the East");
        BANKS.put("103", "Farmers' Bank");
        BANKS.put("105", "Builders' Bank");

        int port = new URL(config.getProperty("url")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", PlatformServer::handle);
        server.start();
        System.out.println("platform server stand-in listening on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            p.putAll(form(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/oauth/authorize":
                    authorize(exchange, p);
                    break;
                case "/oauth/token":
                    token(exchange, p);
                    break;
                case "/oauth/logout":
                    TOKENS.remove(String.valueOf(p.get("access_token")));
                    redirect(exchange, p.get("next"));
                    break;
                case "/api.json":
                    api(exchange, p);
                    break;
                case "/getTicket.json":
                case "/checkTicket.json":
                case "/checkTicketNSDK.json":
                case "/logOutSso.json":
                    reply(exchange, 200, sso(path, p));
                    break;
                default:
                    reply(exchange, 404, error("not_found", "no such address: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, error("server_error", String.valueOf(e)));
        }
    }

    static void authorize(HttpExchange exchange, Map<String, String> p) throws IOException {
        String redirectUri = p.get("redirect_uri");
        if (!String.valueOf(clientId).equals(p.get("client_id"))) {
            reply(exchange, 400, error("invalid_client", "unknown client_id"));
        } else if (redirectUri == null) {
            reply(exchange, 400, error("invalid_request", "redirect_uri is required"));
        } else {
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            CODES.put(code, clientId);
            String state = p.get("state") == null ? "" : "&state=" + URLEncoder.encode(p.get("state"), "UTF-8");
            redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code + state);
        }
    }

    static void token(HttpExchange exchange, Map<String, String> p) throws IOException {
        String client = p.get("client_id");
        if (!String.valueOf(clientId).equals(client) || !String.valueOf(clientSecret).equals(p.get("client_secret"))) {
            reply(exchange, 400, error("invalid_client", "unknown client_id or wrong client_secret"));
            return;
        }
        String grantType = String.valueOf(p.get("grant_type"));
        String scope = p.get("scope") == null ? "read" : p.get("scope");
        String customer = null;
        switch (grantType) {
            case "authorization_code":
                if (!client.equals(CODES.remove(String.valueOf(p.get("code"))))) {
                    reply(exchange, 400, error("invalid_grant", "invalid or used authorization code"));
                    return;
                }
                break;
            case "password":
                String[] row = CUSTOMERS.get(String.valueOf(p.get("username")));
                if (row == null || !row[0].equals(p.get("password"))) {
                    reply(exchange, 400, error("invalid_grant", "bad username or password"));
                    return;
                }
                customer = p.get("username");
                break;
            case "refresh_token":
                Grant refreshed = REFRESH_TOKENS.get(String.valueOf(p.get("refresh_token")));
                if (refreshed == null || !refreshed.clientId.equals(client)) {
                    reply(exchange, 400, error("invalid_grant", "invalid refresh token"));
                    return;
                }
                customer = refreshed.customer;
                scope = p.get("scope") == null ? refreshed.scope : scope;
                break;
            case "client_credentials":
            case "implicit":
                break;
            default:
                reply(exchange, 400, error("unsupported_grant_type", "unsupported grant_type: " + grantType));
                return;
        }
        Grant grant = new Grant(client, customer, scope);
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        TOKENS.put(accessToken, grant);
        REFRESH_TOKENS.put(refreshToken, grant);
        reply(exchange, 200, json(object("access_token", accessToken, "token_type", "bearer",
                "refresh_token", refreshToken, "expires_in", 7200, "scope", scope)));
    }

    static void api(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (p.containsKey("client_id") && (!p.get("client_id").equals(clientId)
                || !String.valueOf(clientSecret).equals(p.get("client_secret")))) {
            reply(exchange, 401, error("invalid_client", "unknown client_id or wrong client_secret"));
            return;
        }
        Grant grant = TOKENS.get(String.valueOf(p.get("access_token")));
        String method = p.get("method") + " " + p.get("v");
        List<Object> items = new ArrayList<Object>();
        switch (method) {
            case "kingdom.kifp.get_bank_info v1.0":
                String bankcode = p.get("bankcode") == null ? "" : p.get("bankcode");
                for (Map.Entry<String, String> bank : BANKS.entrySet()) {
                    if (bankcode.isEmpty() || bankcode.equals(bank.getKey())) {
                        items.add(object("bankcode", bank.getKey(), "bankname", bank.getValue()));
                    }
                }
                break;
            case "kingdom.kifp.get_cust_login v1.0":
                String[] row = CUSTOMERS.get(String.valueOf(p.get("name")));
                if (row == null || !row[0].equals(p.get("password"))) {
                    reply(exchange, 200, kdjson("0", "wrong customer name or password", null));
                    return;
                }
                items.add(object("name", p.get("name")));
                break;
            case "kingdom.kifp.get_cust_branchcode v1.0":
                if (grant == null || grant.customer == null) {
                    reply(exchange, 401, error("invalid_token", "access_token of a customer is required"));
                    return;
                }
                String[] customer = CUSTOMERS.get(grant.customer);
                items.add(object("branchcode", customer[1], "BRANCHNAME", customer[2]));
                break;
            default:
                reply(exchange, 200, kdjson("0", "unknown method or version: " + method, null));
                return;
        }
        reply(exchange, 200, kdjson("1", "success", items));
    }

    static String sso(String path, Map<String, String> p) {
        if (!String.valueOf(clientId).equals(p.get("client_id"))) {
            return kdjson("0", "unknown client_id", null);
        }
        if (path.equals("/getTicket.json")) {
            Grant grant = TOKENS.get(String.valueOf(p.get("access_token")));
            if (grant == null || grant.customer == null) {
                return kdjson("0", "access_token of a customer is required", null);
            }
            String ticket = UUID.randomUUID().toString();
            TICKETS.put(ticket, p.get("access_token"));
            return kdjson("1", "success", Collections.<Object>singletonList(object("ticket", ticket)));
        }
        String ticket = String.valueOf(p.get("ticket"));
        String accessToken = TICKETS.get(ticket);
        Grant grant = accessToken == null ? null : TOKENS.get(accessToken);
        if (grant == null) {
            return kdjson("0", "invalid ticket", null);
        }
        if (path.equals("/logOutSso.json")) {
            TICKETS.remove(ticket);
            TOKENS.remove(accessToken);
            return kdjson("1", "logged out", null);
        }
        return kdjson("1", "success", Collections.<Object>singletonList(object("username", grant.customer)));
    }

    static String kdjson(String flag, String msg, List<Object> items) {
        Map<String, Object> kdjson = object("flag", flag, "msg", msg);
        if (items != null) {
            kdjson.put("items", items);
        }
        return json(object("kdjson", kdjson));
    }

    static String error(String error, String description) {
        return json(object("error", error, "error_description", description));
    }

    static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> object = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':')
                        .append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value == null || value instanceof Number) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] nameAndValue = Arrays.copyOf(pair.split("=", 2), 2);
            form.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                    URLDecoder.decode(nameAndValue[1] == null ? "" : nameAndValue[1], "UTF-8"));
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
