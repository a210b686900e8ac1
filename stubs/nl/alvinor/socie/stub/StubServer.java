/*
 * Serves JSON routes for a community's member API on a local HTTP server, from one data file read
 * at start. Every handler reads and changes that parsed tree in place, so answers reflect earlier
 * POST and DELETE calls until the process stops. Routes are tried in the order they were
 * registered, and the first whose method and whole path match gives the answer. A null answer
 * becomes 404, a thrown Failure gives its own status, and any other runtime error gives 500, each
 * sent as a JSON message object. Payment rows added by the POST routes feed the balance and
 * donation totals that the GET routes compute.
 */
package nl.alvinor.socie.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the community's API server, which can't be had. Loads its data from a JSON file at
 * start, keeps the state in memory and computes every answer from it. Add endpoints with
 * route(method, pathRegex, handler).
 */
public class StubServer {
    public interface Route {
        /** Returns a JsonElement, a String (HTML) or null (404). */
        Object answer(Matcher path, JsonObject body, HttpExchange exchange);
    }

    /** Thrown by a route to answer status with {"message": ...}. */
    public static class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final JsonObject data;
    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();
    private int nextId;

    private StubServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        route("GET", "session", (m, b, ex) -> {
            JsonObject session = new JsonObject();
            session.add("community", data.get("community"));
            session.add("membership", data.get("membership"));
            session.add("roles", data.get("roles"));
            return session;
        });
        route("GET", "clubs", (m, b, ex) -> {
            String search = param(ex, "search");
            JsonArray clubs = new JsonArray();
            for (JsonObject club : list("clubs")) {
                if (search == null || str(club, "clubName").toLowerCase().contains(search.toLowerCase())) {
                    JsonObject copy = club.deepCopy();
                    copy.remove("competitors");
                    copy.addProperty("countCompetitors", club.getAsJsonArray("competitors").size());
                    clubs.add(copy);
                }
            }
            return clubs;
        });
        route("GET", "clubs/([^/]+)", (m, b, ex) -> find("clubs", "clubId", m.group(1)));
        route("GET", "donations/([^/]+)", (m, b, ex) -> find("donations", "_id", m.group(1)));
        route("GET", "donations/([^/]+)/amount", (m, b, ex) -> donationAmount(m.group(1)));
        route("GET", "memberships/([^/]+)/balance", (m, b, ex) -> {
            JsonObject balance = new JsonObject();
            balance.addProperty("balance", balance(m.group(1)));
            return balance;
        });
        route("GET", "memberships/([^/]+)/payments", (m, b, ex) -> {
            balance(m.group(1));
            List<JsonObject> payments = list("payments");
            payments.sort(Comparator.comparing((JsonObject p) -> str(p, "created")).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject p : payments) {
                JsonObject row = p.deepCopy();
                JsonObject donation = find("donations", "_id", str(p, "donation_id"));
                if ("DONATION".equals(str(p, "type")) && donation != null) {
                    row.add("donationName", donation.get("name"));
                    row.add("donationImages", donation.get("images"));
                }
                rows.add(row);
            }
            return rows;
        });
        route("POST", "memberships/([^/]+)/payments", (m, b, ex) -> {
            if (find("donations", "_id", str(b, "donation_id")) == null) {
                return null;
            }
            if (b.get("amount").getAsInt() > balance(m.group(1))) {
                throw new Failure(400, "Insufficient balance");
            }
            return payment(null, "DONATION", str(b, "donation_id"), b.get("amount").getAsInt(), null);
        });
        route("POST", "memberships/([^/]+)/direct-payments", (m, b, ex) -> directPayment(m.group(1), b, ex));
        route("GET", "payments/([^/]+)", (m, b, ex) -> find("payments", "payment_id", m.group(1)));
        route("POST", "payments/([^/]+)/paid", (m, b, ex) -> {
            JsonObject first = find("payments", "payment_id", m.group(1));
            for (JsonObject p : list("payments")) {
                if (m.group(1).equals(str(p, "payment_id"))) {
                    p.addProperty("status", "SUCCESS");
                }
            }
            return first;
        });
        route("GET", "checkout/([^/]+)", (m, b, ex) -> find("payments", "payment_id", m.group(1)) == null ? null
                : "<html><body><h1>iDEAL</h1><a href=\"socie://checkout/return?payment_id=" + m.group(1) + "\">Terug naar de app</a></body></html>");
        route("GET", "modules/([^/]+)/pages/([^/]+)/documents/([^/]+)", (m, b, ex) -> {
            JsonObject document = find("documents", "_id", m.group(3));
            return document != null && m.group(2).equals(str(document, "page_id")) ? document : null;
        });
        route("GET", "clubs/([^/]+)/matches", (m, b, ex) -> {
            // The club's coming matches by date, or with played=true its played ones, newest first.
            boolean played = "true".equals(param(ex, "played"));
            List<JsonObject> matches = new ArrayList<>();
            for (JsonObject match : list("matches")) {
                if ((m.group(1).equals(str(match, "homeClubId")) || m.group(1).equals(str(match, "awayClubId")))
                        && Instant.parse(str(match, "date")).isBefore(Instant.now()) == played) {
                    matches.add(match);
                }
            }
            Comparator<JsonObject> byDate = Comparator.comparing(match -> str(match, "date"));
            matches.sort(played ? byDate.reversed() : byDate);
            JsonArray answer = new JsonArray();
            matches.forEach(answer::add);
            return find("clubs", "clubId", m.group(1)) == null ? null : answer;
        });
        documentRoutes();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port, String dataFile) {
        try {
            StubServer stub = new StubServer(port, dataFile);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "stubs/data.json");
    }

    public void route(String method, String pathRegex, Route route) {
        routes.add(new Object[]{method, Pattern.compile(pathRegex), route});
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer = null;
        try {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath().substring(1);
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(path);
                if (r[0].equals(ex.getRequestMethod()) && m.matches()) {
                    answer = ((Route) r[2]).answer(m, body.isJsonObject() ? body.getAsJsonObject() : null, ex);
                    break;
                }
            }
            if (answer == null) {
                throw new Failure(404, "Not found");
            }
        } catch (Failure f) {
            status = f.status;
            answer = message(f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = message(e.toString());
        }
        boolean html = answer instanceof String;
        byte[] out = (html ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Balance of the member: successful charges minus donations paid from credit. */
    private int balance(String membershipId) {
        if (!membershipId.equals(str(data.getAsJsonObject("membership"), "_id"))) {
            throw new Failure(404, "Unknown membership");
        }
        int balance = 0;
        for (JsonObject p : list("payments")) {
            String status = str(p, "status");
            if ("CHARGE".equals(str(p, "type")) && (status == null || status.equals("SUCCESS"))) {
                balance += p.get("amount").getAsInt();
            } else if ("DONATION".equals(str(p, "type")) && status == null) {
                balance -= p.get("amount").getAsInt();
            }
        }
        return balance;
    }

    private JsonObject donationAmount(String donationId) {
        JsonObject donation = find("donations", "_id", donationId);
        if (donation == null) {
            return null;
        }
        int all = 0, today = 0, timeSpan = 0;
        for (JsonObject p : list("payments")) {
            String status = str(p, "status");
            if (donationId.equals(str(p, "donation_id")) && (status == null || status.equals("SUCCESS"))) {
                int amount = p.get("amount").getAsInt();
                Instant created = Instant.parse(str(p, "created"));
                all += amount;
                if (LocalDate.ofInstant(created, ZoneId.systemDefault()).equals(LocalDate.now())) {
                    today += amount;
                }
                if (!created.isBefore(Instant.parse(str(donation, "startDate"))) && !created.isAfter(Instant.parse(str(donation, "endDate")))) {
                    timeSpan += amount;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("amount", all);
        result.addProperty("amountToday", today);
        result.addProperty("amountTimeSpan", timeSpan);
        return result;
    }

    /**
     * SCIPIO is paid at once; MOLLIE stays OPEN (iDEAL stand-in) with the module's transaction
     * costs. A charge uses the module with credit, cart items the module without.
     */
    private JsonObject directPayment(String membershipId, JsonObject b, HttpExchange ex) {
        balance(membershipId);
        boolean mollie = "MOLLIE".equals(str(b, "method"));
        int chargeAmount = b.get("chargeAmount").getAsInt();
        String paymentId = "pid" + (++nextId);
        List<JsonObject> rows = new ArrayList<>();
        if (chargeAmount > 0) {
            rows.add(payment(paymentId, "CHARGE", null, chargeAmount, mollie ? "OPEN" : "SUCCESS"));
        } else {
            for (JsonElement item : b.getAsJsonArray("items")) {
                JsonObject i = item.getAsJsonObject();
                rows.add(payment(paymentId, "DONATION", str(i, "donation_id"), i.get("amount").getAsInt(), mollie ? "OPEN" : "SUCCESS"));
            }
        }
        for (JsonObject row : rows) {
            row.addProperty("paymentProvider", mollie ? "MOLLIE" : "SCIPIO");
            if (mollie) {
                row.addProperty("paymentMethod", "iDEAL");
                row.addProperty("checkoutUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/checkout/" + paymentId);
            }
        }
        if (mollie) {
            for (JsonObject module : list(data.getAsJsonObject("community").getAsJsonArray("modules"))) {
                JsonObject payment = module.getAsJsonObject("payment");
                if (payment != null && payment.get("useCredit").getAsBoolean() == chargeAmount > 0) {
                    JsonObject costs = payment.getAsJsonObject("mollie");
                    boolean optional = costs.has("transactionCostsOptional") && costs.get("transactionCostsOptional").getAsBoolean();
                    if (costs.has("transactionCosts") && (!optional || (b.has("includeTransactionCosts") && b.get("includeTransactionCosts").getAsBoolean()))) {
                        rows.get(0).add("transactionCosts", costs.get("transactionCosts"));
                    }
                    break;
                }
            }
        }
        return rows.get(0);
    }

    /** Records a new payment row of the member. */
    private JsonObject payment(String paymentId, String type, String donationId, int amount, String status) {
        JsonObject p = new JsonObject();
        p.addProperty("_id", "pay" + (++nextId));
        p.addProperty("payment_id", paymentId);
        p.addProperty("type", type);
        p.addProperty("donation_id", donationId);
        p.addProperty("amount", amount);
        p.addProperty("status", status);
        p.addProperty("created", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        data.getAsJsonArray("payments").add(p);
        return p;
    }

    public JsonObject find(String collection, String key, String value) {
        for (JsonObject o : list(collection)) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private List<JsonObject> list(String collection) {
        return list(data.getAsJsonArray(collection));
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    /**
     * Comments and the member's emoji reactions of an item (query idKey, idValue; a comment on a
     * document raises its commentCount), and the documents' files as text.
     */
    private void documentRoutes() {
        route("GET", "comments", (m, b, ex) -> ofItem("comments", ex));
        route("POST", "comments", (m, b, ex) -> {
            JsonObject comment = addToItem("comments", ex);
            comment.add("text", b.get("text"));
            comment.add("appendedMembership", data.getAsJsonObject("membership").get("appendedMembership"));
            JsonObject document = "documents".equals(param(ex, "idKey")) ? find("documents", "_id", param(ex, "idValue")) : null;
            if (document != null) {
                document.addProperty("commentCount", document.get("commentCount").getAsInt() + 1);
            }
            return comment;
        });
        route("GET", "reactions", (m, b, ex) -> ofItem("reactions", ex));
        route("POST", "reactions", (m, b, ex) -> {
            JsonObject reaction = addToItem("reactions", ex);
            reaction.add("emoji", b.get("emoji"));
            reaction.add("membership_id", data.getAsJsonObject("membership").get("_id"));
            return reaction;
        });
        route("DELETE", "reactions/([^/]+)", (m, b, ex) -> {
            JsonObject reaction = find("reactions", "_id", m.group(1));
            return reaction != null && data.getAsJsonArray("reactions").remove(reaction) ? reaction : null;
        });
        route("GET", "files/([^/]+)", (m, b, ex) -> {
            for (JsonObject document : list("documents")) {
                for (JsonObject file : list(document.getAsJsonArray("files"))) {
                    if (m.group(1).equals(str(file, "_id"))) {
                        return "File " + str(file, "title");
                    }
                }
            }
            return null;
        });
    }

    private JsonArray ofItem(String collection, HttpExchange ex) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : list(collection)) {
            if (param(ex, "idKey").equals(str(o, "idKey")) && param(ex, "idValue").equals(str(o, "idValue"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    private JsonObject addToItem(String collection, HttpExchange ex) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", collection + (++nextId));
        o.addProperty("idKey", param(ex, "idKey"));
        o.addProperty("idValue", param(ex, "idValue"));
        data.getAsJsonArray(collection).add(o);
        return o;
    }
}
