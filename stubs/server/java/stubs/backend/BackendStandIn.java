package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the loyalty backend, for tests only: a small HTTP server written from the SDK's
 * calls (gaps/01-sdk.md §2a), not from the real service. It keeps consumers, wallets, invites and
 * loyalty events in memory and serves a catalogue (offers, loyalty schemes, sites, tags, images,
 * configuration, beacons, vouchers, promotion codes) read from stubs/server/catalogue.json. Every
 * answer is computed from that state and the request. The consumer is the one named by the basic
 * authentication the client sends; no other header is checked.
 */
public final class BackendStandIn implements AutoCloseable {

    private interface Route {
        Object answer(Matcher path, Map<String, String> query, JsonNode body, byte[] raw, ObjectNode consumer);
    }

    /** An answer other than 200, with its JSON body (or none). */
    private static final class Refusal extends RuntimeException {
        final int status;
        final Object body;

        Refusal(final int status, final Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private final ObjectMapper json = new ObjectMapper();
    private final JsonNode catalogue;
    private final HttpServer server;
    private final Map<String, Map<Pattern, Route>> routes = new HashMap<>();
    private int nextId = 1;

    /** Consumers by user key; each keeps its password, never sent back. */
    public final Map<String, ObjectNode> consumers = new LinkedHashMap<>();
    public final Map<String, List<ObjectNode>> wallets = new HashMap<>();
    public final Map<String, List<ObjectNode>> invites = new HashMap<>();
    public final List<JsonNode> loyaltyEvents = new ArrayList<>();
    public final List<JsonNode> dwellTimes = new ArrayList<>();
    /** The token of the last reset link "sent" to each username. */
    public final Map<String, String> resetTokens = new HashMap<>();
    /** The last verification code "sent" to each consumer, by user key. */
    public final Map<String, String> verificationCodes = new HashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> verifying = new HashMap<>();
    private final Map<String, Set<String>> usedPromotionCodes = new HashMap<>();

    public BackendStandIn(final Path cataloguePath) throws IOException {
        catalogue = json.readTree(cataloguePath.toFile());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        servePlaceholders(catalogue);
        defineRoutes();
        server.start();
    }

    /** Seeds a consumer, as if registered earlier; returns its user key. */
    public synchronized String addConsumer(final String username, final String password) {
        return newConsumer(json.createObjectNode().put("username", username).put("password", password))
                .get("userKey").asText();
    }

    /** Seeds an offer into a consumer's wallet, as if issued by another app of the consumer's. */
    public synchronized void give(final String userKey, final String offerKey) {
        addToWallet(consumers.get(userKey), "offer", find("offers", "offerKey", offerKey));
    }

    /** The configuration the catalogue serves, for a test to change (e.g. its homeScreenLayout). */
    public ObjectNode configuration() {
        return (ObjectNode) catalogue.path("configuration");
    }

    /** Seeds a loyalty scheme membership with a points balance, as if joined and stamped elsewhere. */
    public synchronized ObjectNode enrol(final String userKey, final String schemeKey, final int points) {
        return addToWallet(consumers.get(userKey), "loyaltyScheme", find("loyaltySchemes", "loyaltySchemeKey", schemeKey))
                .put("cardPoints", points);
    }

    /** The address to give the SDK as its server URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void on(final String method, final String path, final Route route) {
        routes.computeIfAbsent(method, m -> new LinkedHashMap<>()).put(Pattern.compile(path), route);
    }

    private void defineRoutes() {
        on("POST", "core/consumer", (p, q, body, raw, me) -> signIn(body));
        on("POST", "core/channel/[^/]+/consumer/(accesstoken|oauth)", (p, q, body, raw, me) -> tokenSignIn(body));
        on("POST", "core/channel/[^/]+/consumer/", (p, q, body, raw, me) -> register(body));
        on("PUT", "core/consumer/([^/]+)", (p, q, body, raw, me) -> update(own(me, p.group(1)), body));
        on("POST", "core/consumer/([^/]+)/verify", (p, q, body, raw, me) -> verify(own(me, p.group(1)), body));
        on("POST", "core/rtbf/request", (p, q, body, raw, me) -> forget(signedIn(me)));
        on("POST", "core/passwordreset/request", (p, q, body, raw, me) -> requestReset(body));
        on("POST", "core/passwordreset/update", (p, q, body, raw, me) -> completeReset(body));
        on("POST", "core/file/consumer/([^/]+)", (p, q, body, raw, me) -> upload(own(me, p.group(1)), raw));
        on("POST", "core/promotion/code/([^/]+)", (p, q, body, raw, me) -> promotion(signedIn(me), p.group(1)));
        on("POST", "search", (p, q, body, raw, me) -> search(me, body));
        on("POST", "search/redeem", (p, q, body, raw, me) -> redeem(signedIn(me), q.get("voucherCode")));
        on("POST", "search/[^/]+/invite", (p, q, body, raw, me) -> invite(signedIn(me), body.path("name").asText()));
        on("DELETE", "search/[^/]+/invite/([^/]+)", (p, q, body, raw, me) -> uninvite(signedIn(me), p.group(1)));
        on("POST", "search/wallet/[^/]+/offer/([^/]+)", (p, q, body, raw, me) -> issueOffer(signedIn(me), p.group(1)));
        on("DELETE", "search/wallet/[^/]+/offer/([^/]+)", (p, q, body, raw, me) -> deleteOffer(signedIn(me), p.group(1)));
        on("POST", "search/wallet/[^/]+/loyalty/([^/]+)", (p, q, body, raw, me) -> joinScheme(signedIn(me), p.group(1)));
        on("PUT", "search/channel/[^/]+/wallet/([^/]+)/state", (p, q, body, raw, me) -> setState(signedIn(me), p.group(1), body));
        on("POST", "fortifi/loyaltyevent", (p, q, body, raw, me) -> loyaltyEvent(signedIn(me), body));
        on("GET", "images/([^/]+)\\.png", (p, q, body, raw, me) -> image(p.group(1)));
        on("GET", "core/channel/[^/]+/ibeacon", (p, q, body, raw, me) -> beacon(q.get("uuid"), q.get("major"), q.get("minor"), q.get("siteKey")));
        on("POST", "core/channel/[^/]+/ibeacon", (p, q, body, raw, me) -> dwell(body));
    }

    private synchronized void handle(final HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            final String path = exchange.getRequestURI().getPath().substring(1);
            final Map<String, String> query = new HashMap<>();
            final String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
                final String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            final byte[] raw = exchange.getRequestBody().readAllBytes();
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            final JsonNode body = raw.length > 0 && type != null && type.startsWith("application/json")
                    ? json.readTree(raw) : json.createObjectNode();
            final ObjectNode consumer = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            final Route route = route(exchange.getRequestMethod(), path);
            answer = route.answer(lastMatch, query, body, raw, consumer);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = refusal.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = errors("500", String.valueOf(e));
        }
        final byte[] out = answer instanceof byte[] ? (byte[]) answer : answer != null ? json.writeValueAsBytes(answer) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"backend\"");
        }
        exchange.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** The match of the last route found, for its path groups. */
    private Matcher lastMatch;

    private Route route(final String method, final String path) {
        for (Map.Entry<Pattern, Route> entry : routes.getOrDefault(method, Map.of()).entrySet()) {
            final Matcher matcher = entry.getKey().matcher(path);
            if (matcher.matches()) {
                lastMatch = matcher;
                return entry.getValue();
            }
        }
        throw new Refusal(404, errors("404", "No such call: " + method + " " + path));
    }

    private static Map<String, Object> errors(final String code, final String message) {
        return Map.of("errors", Map.of(code, message));
    }

    // --- consumers ---

    /**
     * The consumer of the basic authentication sent; null without one or with a wrong password,
     * which the calls that need a consumer refuse with 401.
     */
    private ObjectNode authenticate(final String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        final String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        final ObjectNode consumer = byUsername(credentials[0]);
        return consumer != null && passwordMatches(consumer, credentials.length > 1 ? credentials[1] : "") ? consumer : null;
    }

    private static boolean passwordMatches(final ObjectNode consumer, final String password) {
        return !consumer.hasNonNull("password") || consumer.get("password").asText().equals(password);
    }

    private ObjectNode byUsername(final String username) {
        for (ObjectNode consumer : consumers.values()) {
            if (consumer.path("username").asText().equals(username)) {
                return consumer;
            }
        }
        return null;
    }

    private static ObjectNode signedIn(final ObjectNode consumer) {
        if (consumer == null) {
            throw new Refusal(401, errors("401", "Not signed in"));
        }
        return consumer;
    }

    private static ObjectNode own(final ObjectNode consumer, final String userKey) {
        if (!signedIn(consumer).path("userKey").asText().equals(userKey)) {
            throw new Refusal(403, errors("403", "Not this consumer's"));
        }
        return consumer;
    }

    /** The consumer as sent back: all but the password. */
    private Map<String, Object> wrapped(final ObjectNode consumer) {
        final ObjectNode copy = consumer.deepCopy();
        copy.remove("password");
        return Map.of("consumer", copy);
    }

    private ObjectNode newConsumer(final JsonNode fields) {
        final ObjectNode consumer = json.createObjectNode();
        consumer.setAll((ObjectNode) fields.deepCopy());
        consumer.put("userKey", "user-" + nextId++);
        consumer.put("emailVerified", false);
        consumer.put("smsVerified", false);
        consumers.put(consumer.get("userKey").asText(), consumer);
        wallets.put(consumer.get("userKey").asText(), new ArrayList<>());
        return consumer;
    }

    /**
     * A wrong password is refused with 403, which the client reads as invalid credentials like 401:
     * the JDK's HttpURLConnection drops the body of a 401 to a streamed request, and with it the
     * message for the user.
     */
    private Object signIn(final JsonNode body) {
        final ObjectNode consumer = byUsername(body.path("username").asText());
        if (consumer == null || !passwordMatches(consumer, body.path("password").asText())) {
            throw new Refusal(403, errors("403", "Wrong username or password"));
        }
        consumer.set("device", body.get("device"));
        return wrapped(consumer);
    }

    private Object tokenSignIn(final JsonNode body) {
        final String token = body.hasNonNull("accessToken") ? body.get("accessToken").asText()
                : body.path("authorizationCode").asText();
        if (token.isEmpty()) {
            throw new Refusal(409, errors("40", "Invalid access token"));
        }
        final String username = body.path("type").asText("TOKEN").toLowerCase() + ":" + token;
        ObjectNode consumer = byUsername(username);
        if (consumer == null) {
            final ObjectNode fields = json.createObjectNode().put("username", username);
            if (body.path("consumer").isObject()) {
                fields.setAll((ObjectNode) body.get("consumer").deepCopy());
            }
            consumer = newConsumer(fields);
        }
        consumer.set("device", body.get("device"));
        return wrapped(consumer);
    }

    private Object register(final JsonNode body) {
        if (byUsername(body.path("username").asText()) != null) {
            throw new Refusal(409, errors("20", "A consumer with this username exists"));
        }
        return wrapped(newConsumer(body));
    }

    /** Fields only the server sets; an update leaves them as they are. */
    private static final Set<String> SERVER_FIELDS = Set.of("userKey", "emailVerified", "smsVerified");

    private Object update(final ObjectNode consumer, final JsonNode body) {
        final Iterator<Map.Entry<String, JsonNode>> fields = body.fields();
        while (fields.hasNext()) {
            final Map.Entry<String, JsonNode> field = fields.next();
            if (!field.getValue().isNull() && !SERVER_FIELDS.contains(field.getKey())) {
                consumer.set(field.getKey(), field.getValue());
            }
        }
        return wrapped(consumer);
    }

    private Object forget(final ObjectNode consumer) {
        final String userKey = consumer.get("userKey").asText();
        consumers.remove(userKey);
        wallets.remove(userKey);
        invites.remove(userKey);
        return Map.of("confirmation_code", "RTBF-" + userKey);
    }

    private Object requestReset(final JsonNode body) {
        final String username = body.path("username").asText();
        if (byUsername(username) == null) {
            throw new Refusal(404, errors("404", "Unknown username"));
        }
        resetTokens.put(username, "reset-" + nextId++);
        return null;
    }

    private Object completeReset(final JsonNode body) {
        final String username = body.path("username").asText();
        final ObjectNode consumer = byUsername(username);
        final boolean byToken = body.hasNonNull("token") && body.get("token").asText().equals(resetTokens.get(username));
        if (consumer == null || !(byToken || passwordMatches(consumer, body.path("oldPassword").asText()))
                || !body.hasNonNull("newPassword")) {
            throw new Refusal(400, errors("400", "The reset link is not valid"));
        }
        consumer.put("password", body.get("newPassword").asText());
        resetTokens.remove(username);
        return null;
    }

    private Object verify(final ObjectNode consumer, final JsonNode body) {
        final String userKey = consumer.get("userKey").asText();
        final String value = body.path("value").asText();
        switch (body.path("type").asText()) {
            case "VERIFY_EMAIL":
            case "VERIFY_SMS":
                verifying.put(userKey, body.get("type").asText());
                consumer.put(body.get("type").asText().equals("VERIFY_EMAIL") ? "email" : "phoneNumber", value);
                verificationCodes.put(userKey, String.valueOf(100000 + nextId++));
                return null;
            case "CONFIRM":
                if (!value.equals(verificationCodes.remove(userKey))) {
                    throw new Refusal(400, errors("400", "Wrong verification code"));
                }
                consumer.put("VERIFY_EMAIL".equals(verifying.remove(userKey)) ? "emailVerified" : "smsVerified", true);
                return null;
            default:
                throw new Refusal(400, errors("400", "Unknown verification type"));
        }
    }

    private Object upload(final ObjectNode consumer, final byte[] multipart) {
        final String userKey = consumer.get("userKey").asText();
        images.put(userKey, multipart);
        consumer.put("imageUrl", url() + "images/" + userKey + ".png");
        return null;
    }

    /** An image held by the stand-in (an uploaded photo, or one a test put there), as its bytes. */
    private Object image(final String name) {
        if (!images.containsKey(name)) {
            throw new Refusal(404, errors("404", "No such image: " + name));
        }
        return images.get(name);
    }

    /**
     * Gives each catalogue image (a menu icon's unselected one too) named relative to this server
     * ("images/<name>.png") a placeholder in {@link #images}, a pale solid colour of its own (text
     * over it stays readable), and makes its URL absolute.
     */
    private void servePlaceholders(final JsonNode node) throws IOException {
        for (JsonNode child : node) {
            servePlaceholders(child);
        }
        for (String field : List.of("imageUrl", "secondaryImageUrl", "cardImageUrl", "stampImageUrl")) {
            final String imageUrl = node.path(field).asText();
            if (imageUrl.startsWith("images/")) {
                images.put(imageUrl.substring(7, imageUrl.length() - 4),
                        placeholder(Color.getHSBColor(images.size() * 0.618f, 0.25f, 1f)));
                ((ObjectNode) node).put(field, url() + imageUrl);
            }
        }
    }

    /** A PNG of one colour, 96 x 64 pixels (a tile's shape). */
    private static byte[] placeholder(final Color colour) throws IOException {
        final BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        final int[] pixels = new int[96 * 64];
        Arrays.fill(pixels, colour.getRGB());
        image.setRGB(0, 0, 96, 64, pixels, 0, 96);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // --- catalogue and wallet ---

    private JsonNode find(final String list, final String keyField, final String key) {
        for (JsonNode item : catalogue.path(list)) {
            if (item.path(keyField).asText().equals(key)) {
                return item;
            }
        }
        throw new Refusal(404, errors("404", "No such " + keyField + ": " + key));
    }

    private List<ObjectNode> wallet(final ObjectNode consumer) {
        return wallets.get(consumer.get("userKey").asText());
    }

    private ObjectNode walletEntry(final ObjectNode consumer, final String field, final String keyField, final String key) {
        for (ObjectNode entry : wallet(consumer)) {
            if (entry.path(field).path(keyField).asText().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    private ObjectNode addToWallet(final ObjectNode consumer, final String field, final JsonNode item) {
        final ObjectNode entry = json.createObjectNode().put("itemId", "item-" + nextId++).put("state", "DEFAULT");
        entry.set(field, item.deepCopy());
        wallet(consumer).add(entry);
        return entry;
    }

    private Object issueOffer(final ObjectNode consumer, final String offerKey) {
        final JsonNode offer = find("offers", "offerKey", offerKey);
        if (walletEntry(consumer, "offer", "offerKey", offerKey) != null) {
            throw new Refusal(409, errors("40", "This offer is already in the wallet"));
        }
        return addToWallet(consumer, "offer", offer);
    }

    private Object deleteOffer(final ObjectNode consumer, final String itemId) {
        if (!wallet(consumer).removeIf(entry -> entry.path("itemId").asText().equals(itemId))) {
            throw new Refusal(404, errors("404", "No such wallet item"));
        }
        return null;
    }

    private Object joinScheme(final ObjectNode consumer, final String schemeKey) {
        final JsonNode scheme = find("loyaltySchemes", "loyaltySchemeKey", schemeKey);
        if (walletEntry(consumer, "loyaltyScheme", "loyaltySchemeKey", schemeKey) != null) {
            throw new Refusal(409, errors("30", "Already a member of this scheme"));
        }
        return addToWallet(consumer, "loyaltyScheme", scheme).put("cardPoints", 0);
    }

    private Object setState(final ObjectNode consumer, final String itemId, final JsonNode body) {
        for (ObjectNode entry : wallet(consumer)) {
            if (entry.path("itemId").asText().equals(itemId)) {
                return entry.put("state", body.path("state").asText());
            }
        }
        throw new Refusal(404, errors("404", "No such wallet item"));
    }

    private Object loyaltyEvent(final ObjectNode consumer, final JsonNode event) {
        final ObjectNode balance = walletEntry(consumer, "loyaltyScheme", "loyaltySchemeKey",
                event.path("loyaltySchemeKey").asText());
        if (balance == null) {
            throw new Refusal(404, errors("404", "Not a member of this scheme"));
        }
        final int points = event.path("points").asInt();
        balance.put("cardPoints", balance.path("cardPoints").asInt() + ("REWARD".equals(event.path("type").asText()) ? -points : points));
        loyaltyEvents.add(event);
        return null;
    }

    private Object redeem(final ObjectNode consumer, final String voucherCode) {
        final JsonNode offerKey = catalogue.path("vouchers").get(voucherCode);
        if (offerKey == null) {
            throw new Refusal(404, errors("404", "Unknown voucher code"));
        }
        final ObjectNode entry = addToWallet(consumer, "offer", find("offers", "offerKey", offerKey.asText()));
        entry.put("voucherCode", voucherCode);
        final Map<String, Object> action = new HashMap<>();
        action.put("screen", "WALLET");
        action.put("resource", entry.get("itemId").asText());
        action.put("message", "Voucher redeemed");
        return Map.of("action", action, "wallet", List.of(entry));
    }

    private Object promotion(final ObjectNode consumer, final String code) {
        final JsonNode offerKey = catalogue.path("promotionCodes").get(code);
        if (offerKey == null) {
            throw new Refusal(409, errors("10", "Unknown promotion code"));
        }
        if (!usedPromotionCodes.computeIfAbsent(consumer.get("userKey").asText(), k -> new HashSet<>()).add(code)) {
            throw new Refusal(409, errors("20", "This promotion code has been used"));
        }
        addToWallet(consumer, "offer", find("offers", "offerKey", offerKey.asText()));
        return Map.of("promotionCode", code, "description", "Added to your wallet");
    }

    private Object invite(final ObjectNode consumer, final String name) {
        final ObjectNode invite = json.createObjectNode().put("name", name)
                .put("inviteToken", "invite-" + nextId++).put("status", "Pending");
        invites.computeIfAbsent(consumer.get("userKey").asText(), k -> new ArrayList<>()).add(invite);
        return invite;
    }

    private Object uninvite(final ObjectNode consumer, final String token) {
        if (!invites.getOrDefault(consumer.get("userKey").asText(), new ArrayList<>())
                .removeIf(invite -> invite.path("inviteToken").asText().equals(token))) {
            throw new Refusal(404, errors("404", "No such invite"));
        }
        return null;
    }

    /** Answers each type the search names; the wallet and invites only for a signed-in consumer. */
    private Object search(final ObjectNode consumer, final JsonNode body) {
        final ObjectNode result = json.createObjectNode();
        for (JsonNode type : body.path("types")) {
            switch (type.asText()) {
                case "configuration": result.set("configuration", catalogue.path("configuration")); break;
                case "hero_image": result.set("heroImages", catalogue.path("heroImages")); break;
                case "welcome_image": result.set("welcomeImages", catalogue.path("welcomeImages")); break;
                case "menu_image": result.set("menuImages", catalogue.path("menuImages")); break;
                case "site": result.set("sites", sitesMatching(body.path("searchText").asText(""))); break;
                case "tag": result.set("tags", catalogue.path("tags")); break;
                case "nearby":
                    final ArrayNode nearby = result.putArray("nearby");
                    nearby.addAll((ArrayNode) catalogue.path("offers"));
                    nearby.addAll((ArrayNode) catalogue.path("loyaltySchemes"));
                    // a search by text (a deep link's resource key) answers the item of that key
                    final String text = body.path("searchText").asText("");
                    for (Iterator<JsonNode> items = nearby.elements(); items.hasNext(); ) {
                        final JsonNode item = items.next();
                        if (!text.isEmpty() && !text.equals(item.path("offerKey").asText(item.path("loyaltySchemeKey").asText()))) {
                            items.remove();
                        }
                    }
                    break;
                case "invite":
                    result.set("invites", json.valueToTree(invites.getOrDefault(signedIn(consumer).get("userKey").asText(), List.of())));
                    break;
                case "wallet": result.set("wallet", json.valueToTree(wallet(signedIn(consumer)))); break;
                default: throw new Refusal(400, errors("400", "Unknown search type " + type.asText()));
            }
        }
        return result;
    }

    /** The catalogue's sites whose name or description holds the search text (all for none). */
    private ArrayNode sitesMatching(final String text) {
        final ArrayNode found = json.createArrayNode();
        for (JsonNode site : catalogue.path("sites")) {
            if ((site.path("name").asText() + " " + site.path("description").asText()).toLowerCase()
                    .contains(text.trim().toLowerCase())) {
                found.add(site);
            }
        }
        return found;
    }

    // --- beacons ---

    private JsonNode knownBeacon(final String uuid, final String major, final String minor, final String siteKey) {
        for (JsonNode beacon : catalogue.path("beacons")) {
            final boolean seen = uuid != null && !uuid.isEmpty()
                    ? beacon.path("uuid").asText().equals(uuid) && beacon.path("major").asText().equals(major)
                    && beacon.path("minor").asText().equals(minor)
                    : beacon.path("siteKey").asText().equals(siteKey);
            if (seen) {
                return beacon;
            }
        }
        throw new Refusal(404, errors("404", "Unknown beacon"));
    }

    private Object beacon(final String uuid, final String major, final String minor, final String siteKey) {
        return Map.of("beacon", knownBeacon(uuid, major, minor, siteKey));
    }

    private Object dwell(final JsonNode body) {
        final JsonNode beacon = knownBeacon(body.path("uuid").asText(null), body.path("major").asText(null),
                body.path("minor").asText(null), body.path("siteKey").asText(null));
        dwellTimes.add(body);
        return Map.of("beacon", beacon);
    }
}
