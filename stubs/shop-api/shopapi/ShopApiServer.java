package shopapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the shop's server (its commerce API), which can't be reached here: a small in-memory server on
 * the JDK's HTTP server, seeded from shop-data.json beside it, on the loopback address. It does the shop's work
 * for the app: the bag, orders made from it with their totals, patches, ready_to_pay, sign-up and sign-in with a
 * token, saved cards, shop infos, payment services, countries and states, images (plain coloured placeholders for the
 * products and the settings' /images/ paths), sandbox payment (pays) and offline payment (placed unpaid). The billing services (Stripe, PayPal,
 * MercadoPago, Google Pay) are not rebuilt: their endpoints answer unpaid unless a test calls setBillingPays.
 * Start: ShopApiServer.start(port) from the project's folder; a test takes port 0 (a free one).
 */
public final class ShopApiServer {
    private static final String API = "/commerceapi/v1.3/front";
    private static final String ID = "([^/]+)";
    private static final Gson GSON = new Gson();

    private interface Handler {
        Object handle(Matcher m, JsonObject body, String customerId) throws ApiError;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();
    private final Map<String, Boolean> billingPays = new HashMap<>();
    private int counter = 1000;

    /** Starts a fresh shop on the loopback address; port 0 takes a free one. */
    public static ShopApiServer start(int port) throws IOException {
        return new ShopApiServer(port);
    }

    private ShopApiServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/shop-api/shop-data.json"))).getAsJsonObject();
        on("POST", "/order/" + ID + "/", (m, b, c) -> createOrder(b, c));
        on("PATCH", "/order/" + ID + "/" + ID + "/", (m, b, c) -> patchOrder(order(m.group(2)), b, c));
        on("DELETE", "/order/" + ID + "/" + ID + "/", (m, b, c) -> deleteOrder(m.group(2)));
        on("POST", "/customer/" + ID + "/register/", (m, b, c) -> register(b));
        on("POST", "/customer/" + ID + "/login/", (m, b, c) -> login(b));
        on("GET", "/customer/" + ID + "/cards/", (m, b, c) -> cards(c));
        on("GET", "/infos/" + ID + "/", (m, b, c) -> data.get("infos"));
        on("GET", "/payment/" + ID + "/services/", (m, b, c) -> data.get("payment_services"));
        on("GET", "/geo/countries/", (m, b, c) -> countries(null));
        on("GET", "/geo/countries/" + ID + "/states/", (m, b, c) -> countries(m.group(1)));
        on("GET", "/bag/" + ID + "/", (m, b, c) -> bag());
        on("POST", "/bag/" + ID + "/products/", (m, b, c) -> addToBag(b));
        on("DELETE", "/bag/" + ID + "/products/", (m, b, c) -> removeFromBag(b));
        on("GET", "/product/" + ID + "/" + ID + "/", (m, b, c) -> product(m.group(2)));
        String pay = "/payment/" + ID + "/order/" + ID + "/";
        on("POST", pay + "sandbox/pay/", (m, b, c) -> place(order(m.group(2)), "success"));
        on("POST", pay + "offline/pay/", (m, b, c) -> place(order(m.group(2)), "offlinepayment"));
        on("POST", pay + "sca/cb/pay/", (m, b, c) -> stripeIntent(order(m.group(2))));
        on("GET", pay + "cb/getPaymentStatus/", (m, b, c) -> billingResult(order(m.group(2)), "stripe"));
        on("POST", pay + "paypal/v2/transaction/", (m, b, c) -> redirect(order(m.group(2)), b, "paypal"));
        on("PATCH", pay + "paypal/v2/transaction/" + ID + "/", (m, b, c) -> billingResult(order(m.group(2)), "paypal"));
        on("POST", pay + "mercadopago/pay/", (m, b, c) -> redirect(order(m.group(2)), b, "mercadopago"));
        on("GET", pay + "mercadopago/status/", (m, b, c) -> billingResult(order(m.group(2)), "mercadopago"));
        on("POST", pay + "gpay/pay/", (m, b, c) -> billingResult(order(m.group(2)), "gpay"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets a billing service ("stripe", "paypal", "mercadopago", "gpay") pay: only tests call this. */
    public synchronized void setBillingPays(String service, boolean pays) {
        billingPays.put(service, pays);
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(API + path), handler});
    }

    // ------------------------------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override : ex.getRequestMethod();
            if (path.startsWith("/media/") || path.startsWith("/images/")) {
                image(ex, path, ex.getRequestURI().getQuery());
                return;
            }
            if (path.startsWith("/approve/")) {
                approvalPage(ex, path.substring(9), ex.getRequestURI().getQuery());
                return;
            }
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            int status = 200;
            Object answer;
            synchronized (this) {
                String customerId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                try {
                    answer = dispatch(method, path, body, customerId);
                } catch (ApiError e) {
                    status = e.status;
                    answer = e.json;
                }
                answer = GSON.toJson(answer);
            }
            send(ex, status, "application/json", ((String) answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String method, String path, JsonObject body, String customerId) throws ApiError {
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(method) && m.matches()) return ((Handler) route[2]).handle(m, body, customerId);
        }
        throw new ApiError(404, 404, "No such endpoint: " + method + " " + path, null, null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A placeholder: a variant's colour, or one of its own for a settings image; square for the square format, sized by the width asked. */
    private void image(HttpExchange ex, String path, String query) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        JsonObject variant;
        synchronized (this) {
            variant = path.startsWith("/media/") ? variant(name) : null;
        }
        if (path.startsWith("/media/") && variant == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Color color = variant != null ? Color.decode(str(variant, "color")) : new Color(name.hashCode() & 0x7F7F7F);
        String q = query != null ? query : "";
        int width = q.contains("size=quarter") ? 160 : q.contains("size=half") ? 320 : 640;
        BufferedImage img = new BufferedImage(width, q.contains("thumb=square") ? width : width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /**
     * The billing service's page: its link approves and leads back to the app's return URL with the token and a payer.
     * MercadoPago's also offers to pay later with a ticket: that places the order unpaid (offlinepayment), then leads
     * back the same way.
     */
    private void approvalPage(HttpExchange ex, String token, String query) throws IOException {
        JsonObject transaction;
        synchronized (this) {
            transaction = transactions.get(token);
        }
        if (transaction == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String back = transaction.get("return_url").getAsString();
        back += (back.contains("?") ? "&" : "?") + "token=" + token + "&PayerID=PAYER-STANDIN";
        String html = "<html><body><a href=\"" + back + "\">Approve the payment</a>" + ("mercadopago".equals(str(transaction, "service"))
                ? "<br><a href=\"/approve/" + token + "?ticket\">Pay later with a ticket</a>" : "") + "</body></html>";
        if ("ticket".equals(query)) {
            synchronized (this) {
                try {
                    place(order(str(transaction, "order_id")), "offlinepayment");
                } catch (ApiError e) {
                    send(ex, e.status, "application/json", GSON.toJson(e.json).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            html = "<html><body>Your ticket is ready: pay it within 3 days. <a href=\"" + back + "\">Back to the shop</a></body></html>";
        }
        send(ex, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------- catalogue, bag

    private JsonObject variant(String id) {
        for (JsonElement p : data.getAsJsonArray("products")) {
            for (JsonElement v : p.getAsJsonObject().getAsJsonArray("variants")) {
                if (str(v.getAsJsonObject(), "id").equals(id)) return v.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject productOf(String variantId) {
        for (JsonElement p : data.getAsJsonArray("products")) {
            for (JsonElement v : p.getAsJsonObject().getAsJsonArray("variants")) {
                if (str(v.getAsJsonObject(), "id").equals(variantId)) return p.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject media(String variantId) {
        JsonObject media = new JsonObject();
        media.addProperty("url", baseUrl() + "/media/" + variantId + ".png");
        return media;
    }

    /** A product as variants carry it: no variants, its first variant's image as its own. */
    private JsonObject productView(JsonObject product) {
        JsonObject view = product.deepCopy();
        view.remove("variants");
        JsonArray medias = new JsonArray();
        medias.add(media(str(product.getAsJsonArray("variants").get(0).getAsJsonObject(), "id")));
        view.add("medias", medias);
        return view;
    }

    private JsonObject variantView(String variantId) {
        JsonObject view = variant(variantId).deepCopy();
        view.add("product", productView(productOf(variantId)));
        view.add("media", media(variantId));
        return view;
    }

    private JsonObject product(String id) throws ApiError {
        for (JsonElement p : data.getAsJsonArray("products")) {
            if (str(p.getAsJsonObject(), "id").equals(id)) {
                JsonObject view = productView(p.getAsJsonObject());
                JsonArray variants = new JsonArray();
                for (JsonElement v : p.getAsJsonObject().getAsJsonArray("variants")) variants.add(variantView(str(v.getAsJsonObject(), "id")));
                view.add("variants", variants);
                return view;
            }
        }
        throw new ApiError(404, 3001, "Product not found", "shop_error_product_not_found", null);
    }

    private JsonObject bag() {
        JsonObject bag = data.getAsJsonObject("bag");
        JsonObject view = new JsonObject();
        view.addProperty("id", str(bag, "id"));
        JsonArray items = new JsonArray();
        for (JsonElement line : bag.getAsJsonArray("items")) {
            JsonObject item = new JsonObject();
            item.add("quantity", line.getAsJsonObject().get("quantity"));
            item.add("variant", variantView(str(line.getAsJsonObject(), "variant_id")));
            items.add(item);
        }
        view.add("items", items);
        return view;
    }

    private JsonObject addToBag(JsonObject body) throws ApiError {
        String id = str(body, "variant_id");
        JsonObject variant = variant(id);
        if (variant == null) throw new ApiError(404, 3001, "Product not found", "shop_error_product_not_found", List.of(id));
        JsonObject line = null;
        for (JsonElement l : data.getAsJsonObject("bag").getAsJsonArray("items")) {
            if (str(l.getAsJsonObject(), "variant_id").equals(id)) line = l.getAsJsonObject();
        }
        int quantity = (line != null ? (int) num(line, "quantity") : 0) + (body.has("quantity") ? (int) num(body, "quantity") : 1);
        int stock = (int) num(variant, "stock");
        if (stock != -1 && quantity > stock) throw new ApiError(409, 3003, "Not enough stock", "shop_error_out_of_stock", List.of(id));
        if (line == null) {
            line = new JsonObject();
            line.addProperty("variant_id", id);
            data.getAsJsonObject("bag").getAsJsonArray("items").add(line);
        }
        line.addProperty("quantity", quantity);
        return bag();
    }

    private JsonObject removeFromBag(JsonObject body) {
        List<String> ids = new ArrayList<>();
        if (body.has("ids")) body.getAsJsonArray("ids").forEach(id -> ids.add(id.getAsString()));
        removeBagLines(ids);
        return bag();
    }

    private void removeBagLines(List<String> variantIds) {
        data.getAsJsonObject("bag").getAsJsonArray("items").asList()
                .removeIf(line -> variantIds.contains(str(line.getAsJsonObject(), "variant_id")));
    }

    private JsonArray countries(String countryCode) throws ApiError {
        JsonArray regions = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("countries")) {
            JsonObject country = c.getAsJsonObject();
            if (countryCode == null) {
                JsonObject region = country.deepCopy();
                region.remove("states");
                regions.add(region);
            } else if (str(country, "country_code").equals(countryCode)) {
                for (JsonElement s : country.getAsJsonArray("states")) {
                    JsonObject region = s.getAsJsonObject().deepCopy();
                    region.addProperty("country_code", countryCode);
                    region.addProperty("country_name", str(country, "country_name"));
                    regions.add(region);
                }
                return regions;
            }
        }
        if (countryCode != null) throw new ApiError(404, 404, "Unknown country", null, null);
        return regions;
    }

    // ------------------------------------------------------------------------------------- customers

    private JsonObject customer(String id) {
        for (JsonElement c : data.getAsJsonArray("customers")) {
            if (str(c.getAsJsonObject(), "id").equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    /** The signed-in user's answer: a new token (JWT) and the customer, password left out. */
    private JsonObject session(JsonObject customer) {
        String token = "jwt-" + UUID.randomUUID();
        tokens.put(token, str(customer, "id"));
        JsonObject view = customer.deepCopy();
        view.remove("password");
        JsonObject answer = new JsonObject();
        answer.addProperty("jwt", token);
        answer.addProperty("user_id", str(customer, "id"));
        answer.addProperty("email", str(customer, "email"));
        answer.add("customer", view);
        return answer;
    }

    private JsonObject register(JsonObject body) throws ApiError {
        String email = str(body, "email");
        if (!email.contains("@") || str(body, "password").length() < 6) {
            throw new ApiError(400, 1001, "A valid email and a password of 6 characters or more are needed", "shop_error_signup_invalid", null);
        }
        for (JsonElement c : data.getAsJsonArray("customers")) {
            if (str(c.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                throw new ApiError(409, 1002, "This email already has an account", "shop_error_email_used", null);
            }
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("id", "u" + (++counter));
        for (String key : new String[]{"email", "password", "phone", "first_name", "last_name"}) customer.addProperty(key, str(body, key));
        JsonArray addresses = new JsonArray();
        for (String key : new String[]{"billing_address", "shipping_address"}) {
            if (body.has(key) && (key.startsWith("billing") || bool(body, "shipping_differs_from_billing"))) {
                JsonObject address = body.getAsJsonObject(key).deepCopy();
                address.addProperty("id", "a" + (++counter));
                addresses.add(address);
            }
        }
        if (str(customer, "first_name").isEmpty() && !addresses.isEmpty()) {
            customer.addProperty("first_name", str(addresses.get(0).getAsJsonObject(), "first_name"));
            customer.addProperty("last_name", str(addresses.get(0).getAsJsonObject(), "last_name"));
        }
        customer.add("addresses", addresses);
        customer.add("cards", new JsonArray());
        data.getAsJsonArray("customers").add(customer);
        return session(customer);
    }

    private JsonObject login(JsonObject body) throws ApiError {
        for (JsonElement c : data.getAsJsonArray("customers")) {
            JsonObject customer = c.getAsJsonObject();
            if (str(customer, "email").equalsIgnoreCase(str(body, "email")) && str(customer, "password").equals(str(body, "password"))) {
                return session(customer);
            }
        }
        throw new ApiError(401, 1003, "Wrong email or password", "shop_error_login", null);
    }

    private JsonObject cards(String customerId) throws ApiError {
        JsonObject customer = signedIn(customerId);
        JsonObject answer = new JsonObject();
        answer.add("sources", customer.get("cards"));
        answer.add("default_source", customer.get("default_source"));
        return answer;
    }

    private JsonObject signedIn(String customerId) throws ApiError {
        JsonObject customer = customer(customerId);
        if (customer == null) throw new ApiError(401, 1000, "Sign in first", "shop_error_not_logged_in", null);
        return customer;
    }

    // ---------------------------------------------------------------------------------------- orders

    private JsonObject order(String id) throws ApiError {
        JsonObject order = orders.get(id);
        if (order == null) throw new ApiError(404, 3004, "Order not found", "shop_error_order_not_found", null);
        return order;
    }

    /** An order of the lines sent (variant_id, quantity), or of the bag when none are sent. */
    private JsonObject createOrder(JsonObject body, String customerId) throws ApiError {
        JsonArray lines = body.has("items") ? body.getAsJsonArray("items") : data.getAsJsonObject("bag").getAsJsonArray("items");
        List<String> missing = new ArrayList<>();
        for (JsonElement line : lines) {
            if (variant(str(line.getAsJsonObject(), "variant_id")) == null) missing.add(str(line.getAsJsonObject(), "variant_id"));
        }
        if (!missing.isEmpty()) throw new ApiError(404, 3001, "Products not found", "shop_error_products_not_found", missing);
        if (lines.isEmpty()) throw new ApiError(400, 3002, "The bag is empty", "shop_error_bag_empty", null);
        JsonObject order = new JsonObject();
        String id = "o" + (++counter);
        order.addProperty("id", id);
        order.addProperty("order_number", "CF-" + counter);
        order.addProperty("state", "open");
        order.add("lines", lines.deepCopy());
        order.addProperty("accept_terms", false);
        orders.put(id, order);
        if (customerId != null) bindUser(order, customerId, null, null);
        return recompute(order);
    }

    private JsonObject deleteOrder(String id) throws ApiError {
        if (!"open".equals(str(order(id), "state"))) throw new ApiError(409, 3005, "A placed order stays", null, null);
        orders.remove(id);
        return new JsonObject();
    }

    private JsonObject patchOrder(JsonObject order, JsonObject body, String customerId) throws ApiError {
        if (!"open".equals(str(order, "state"))) throw new ApiError(409, 3005, "The order is already placed", "shop_error_order_placed", null);
        for (String key : new String[]{"company", "vat_number", "customer_note", "phone", "first_name", "last_name", "email"}) {
            if (body.has(key)) order.addProperty(key, str(body, key));
        }
        if (body.has("accept_terms")) order.addProperty("accept_terms", bool(body, "accept_terms"));
        if (body.has("shipping_method_id")) setShippingMethod(order, str(body, "shipping_method_id"), body.getAsJsonObject("delivery_slot"));
        if (body.has("promo_code")) {
            String code = str(body, "promo_code");
            if (code.isEmpty()) order.remove("promo_code");
            else if (promoDiscount(code, subtotal(order)) != null) order.addProperty("promo_code", code);
        }
        if (body.has("user_id")) {
            if (!str(body, "user_id").equals(customerId)) throw new ApiError(403, 1004, "The order can only go to the signed-in user", "shop_error_not_logged_in", null);
            bindUser(order, customerId, body.getAsJsonObject("shipping_address"), body.getAsJsonObject("billing_address"));
        } else if (body.has("shipping_address_id") || body.has("billing_address_id")) {
            JsonObject customer = signedIn(customerId);
            boolean shipping = body.has("shipping_address_id");
            String addressId = str(body, shipping ? "shipping_address_id" : "billing_address_id");
            JsonObject address = null;
            for (JsonElement a : customer.getAsJsonArray("addresses")) {
                if (str(a.getAsJsonObject(), "id").equals(addressId)) address = a.getAsJsonObject();
            }
            if (address == null) throw new ApiError(404, 3006, "Unknown address", "shop_error_address", null);
            setAddress(order, shipping ? "shipping" : "billing", address);
            if (!bool(body, "billing_differs_from_shipping")) setAddress(order, shipping ? "billing" : "shipping", address);
        } else {
            JsonObject shipping = body.getAsJsonObject("shipping_address");
            JsonObject billing = body.getAsJsonObject("billing_address");
            boolean differs = !body.has("shipping_differs_from_billing") || bool(body, "shipping_differs_from_billing");
            if (shipping != null || (!differs && billing != null)) setAddress(order, "shipping", shipping != null ? shipping : billing);
            if (billing != null || (!differs && shipping != null)) setAddress(order, "billing", billing != null ? billing : shipping);
        }
        return recompute(order);
    }

    private void setAddress(JsonObject order, String kind, JsonObject address) {
        order.add(kind + "_address", address.deepCopy());
        if (address.has("id")) order.addProperty(kind + "_address_id", str(address, "id"));
        else order.remove(kind + "_address_id");
    }

    /** The order goes to the signed-in customer: their email, names and phone, and their first address unless given. */
    private void bindUser(JsonObject order, String customerId, JsonObject shipping, JsonObject billing) {
        JsonObject customer = customer(customerId);
        order.addProperty("user_id", customerId);
        order.addProperty("accept_terms", true);
        for (String key : new String[]{"email", "first_name", "last_name", "phone"}) {
            if (str(order, key).isEmpty() && customer.has(key)) order.add(key, customer.get(key));
        }
        JsonArray addresses = customer.getAsJsonArray("addresses");
        JsonObject first = addresses.isEmpty() ? null : addresses.get(0).getAsJsonObject();
        if (shipping != null || (first != null && !order.has("shipping_address"))) setAddress(order, "shipping", shipping != null ? shipping : first);
        if (billing != null || (first != null && !order.has("billing_address"))) setAddress(order, "billing", billing != null ? billing : first);
    }

    private void setShippingMethod(JsonObject order, String methodId, JsonObject slot) throws ApiError {
        order.remove("delivery_slot_id");
        if (methodId.isEmpty()) {
            order.remove("shipping_method_id");
            return;
        }
        JsonObject method = shippingMethod(methodId);
        if (method == null) throw new ApiError(400, 2015, "Unknown shipping method", "shop_error_shipping_method", null);
        order.addProperty("shipping_method_id", methodId);
        if (slot != null) {
            JsonObject known = deliverySlot(method, str(slot, "id"));
            if (known == null || !bool(known, "available")) throw new ApiError(409, 2016, "This delivery slot is no longer available", "shop_error_delivery_slot", null);
            order.addProperty("delivery_slot_id", str(slot, "id"));
        }
    }

    private JsonObject shippingMethod(String id) {
        for (JsonElement m : data.getAsJsonArray("shipping_methods")) {
            if (str(m.getAsJsonObject(), "id").equals(id)) return m.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject deliverySlot(JsonObject method, String slotId) {
        if (method == null || slotId.isEmpty() || !method.has("delivery_slots")) return null;
        for (JsonElement s : method.getAsJsonArray("delivery_slots")) {
            if (str(s.getAsJsonObject(), "id").equals(slotId)) return s.getAsJsonObject();
        }
        return null;
    }

    private double subtotal(JsonObject order) {
        double subtotal = 0;
        for (JsonElement line : order.getAsJsonArray("lines")) {
            subtotal += num(variant(str(line.getAsJsonObject(), "variant_id")), "price") * num(line.getAsJsonObject(), "quantity");
        }
        return subtotal;
    }

    /** The discount of a promo code on this subtotal, or null when the code is unknown or its minimum not reached. */
    private Double promoDiscount(String code, double subtotal) {
        for (JsonElement p : data.getAsJsonArray("promo_codes")) {
            JsonObject promo = p.getAsJsonObject();
            if (str(promo, "code").equalsIgnoreCase(code) && subtotal >= num(promo, "min_subtotal")) {
                return promo.has("percent") ? subtotal * num(promo, "percent") / 100 : Math.min(num(promo, "amount"), subtotal);
            }
        }
        return null;
    }

    /** Works out the order's lines, totals, shipping and whether it is ready to pay. */
    private JsonObject recompute(JsonObject order) {
        JsonArray items = new JsonArray();
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            String variantId = str(line, "variant_id");
            JsonObject variant = variant(variantId);
            double quantity = num(line, "quantity");
            JsonObject item = new JsonObject();
            item.addProperty("variant_id", variantId);
            item.add("product", productView(productOf(variantId)));
            item.add("media", media(variantId));
            item.addProperty("quantity", (int) quantity);
            item.addProperty("total_price", round(num(variant, "price") * quantity));
            item.addProperty("total_strike_price", round(num(variant, "compare_at") * quantity));
            item.add("name_to_value_option_map", variant.get("options"));
            items.add(item);
        }
        order.add("items", items);
        double subtotal = subtotal(order);
        Double discount = order.has("promo_code") ? promoDiscount(str(order, "promo_code"), subtotal) : null;
        if (discount == null) order.remove("promo_code");
        JsonObject infos = data.getAsJsonObject("infos");
        JsonObject method = order.has("shipping_method_id") ? shippingMethod(str(order, "shipping_method_id")) : null;
        JsonObject slot = deliverySlot(method, str(order, "delivery_slot_id"));
        String type = method != null ? str(method, "shipping_type") : "unknown";
        boolean needsSlot = method != null && bool(infos, "delivery_slots_enabled") && !type.equals("transport");
        boolean methodValid = method != null && (!needsSlot || (slot != null && bool(slot, "available")));
        if (method != null) {
            JsonObject chosen = method.deepCopy();
            if (slot != null) chosen.add("selected_delivery_slot", slot.deepCopy());
            order.add("shipping_method", chosen);
        } else {
            order.remove("shipping_method");
        }
        double shippingPrice = method != null ? num(method, "price") : 0;
        order.addProperty("shipping_type", type);
        order.add("available_shipping_methods", data.getAsJsonArray("shipping_methods").deepCopy());
        JsonObject payments = new JsonObject();
        payments.add("services", data.getAsJsonObject("payment_services").get("services").deepCopy());
        order.add("available_payment_methods", payments);
        order.addProperty("subtotal", round(subtotal));
        order.addProperty("discount", round(discount != null ? discount : 0));
        order.addProperty("shipping_price", round(shippingPrice));
        order.addProperty("total", round(subtotal - (discount != null ? discount : 0) + shippingPrice));
        order.addProperty("is_selected_shipping_method_valid", methodValid);

        JsonObject billing = order.has("billing_address") ? order.getAsJsonObject("billing_address") : new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "company", "vat_number"}) {
            if (str(order, key).isEmpty() && !str(billing, key).isEmpty()) order.addProperty(key, str(billing, key));
        }
        boolean addressesComplete = type.equals("pickup")
                ? !str(order, "first_name").isEmpty() && !str(order, "last_name").isEmpty()
                : complete(order.getAsJsonObject("shipping_address")) && complete(order.getAsJsonObject("billing_address"));
        boolean mandatoryFilled = true;
        for (String field : new String[]{"company", "vat_number", "phone", "customer_note"}) {
            String visibility = str(infos, (field.equals("phone") ? "phone_number" : field) + "_visibility");
            if (visibility.equals("mandatory") && str(order, field).isBlank()) mandatoryFilled = false;
        }
        order.addProperty("ready_to_pay", !items.isEmpty() && methodValid && addressesComplete && mandatoryFilled
                && bool(order, "accept_terms") && str(order, "email").contains("@"));
        return order;
    }

    private static boolean complete(JsonObject address) {
        if (address == null) return false;
        for (String key : new String[]{"first_name", "last_name", "street", "zipcode", "city", "country"}) {
            if (str(address, key).isBlank()) return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------------------- payments

    /** Checks that the order can be paid now: open, ready, its slot still free and its stock there. */
    private void checkPayable(JsonObject order) throws ApiError {
        recompute(order);
        if (!"open".equals(str(order, "state"))) throw new ApiError(409, 2004, "The order is already placed", "shop_error_order_placed", null);
        JsonObject method = order.has("shipping_method_id") ? shippingMethod(str(order, "shipping_method_id")) : null;
        JsonObject slot = deliverySlot(method, str(order, "delivery_slot_id"));
        if (slot != null && !bool(slot, "available")) throw new ApiError(409, 2016, "This delivery slot is no longer available", "shop_error_delivery_slot", null);
        if (!bool(order, "ready_to_pay")) throw new ApiError(400, 2001, "The order is not ready to pay", "shop_error_not_ready_to_pay", null);
        List<String> outOfStock = new ArrayList<>();
        for (JsonElement line : order.getAsJsonArray("lines")) {
            JsonObject variant = variant(str(line.getAsJsonObject(), "variant_id"));
            if (num(variant, "stock") != -1 && num(variant, "stock") < num(line.getAsJsonObject(), "quantity")) outOfStock.add(str(variant, "id"));
        }
        if (!outOfStock.isEmpty()) throw new ApiError(409, 2003, "Not enough stock", "shop_error_out_of_stock", outOfStock);
    }

    /** Places the order (status "success": paid, "offlinepayment": to be paid): stock taken, lines out of the bag. */
    private JsonObject place(JsonObject order, String status) throws ApiError {
        checkPayable(order);
        List<String> variantIds = new ArrayList<>();
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            JsonObject variant = variant(str(line, "variant_id"));
            if (num(variant, "stock") != -1) variant.addProperty("stock", (int) (num(variant, "stock") - num(line, "quantity")));
            variantIds.add(str(line, "variant_id"));
        }
        removeBagLines(variantIds);
        order.addProperty("state", status);
        return payment(order, status);
    }

    private static JsonObject payment(JsonObject order, String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("order_num", str(order, "order_number"));
        answer.addProperty("email", str(order, "email"));
        return answer;
    }

    private JsonObject stripeIntent(JsonObject order) throws ApiError {
        checkPayable(order);
        JsonObject intent = new JsonObject();
        intent.addProperty("client_secret", "pi_" + str(order, "id") + "_secret_" + UUID.randomUUID().toString().substring(0, 8));
        return intent;
    }

    /** PayPal, MercadoPago: the payment waits for the customer's approval on the page this server shows. */
    private JsonObject redirect(JsonObject order, JsonObject body, String service) throws ApiError {
        checkPayable(order);
        String token = "tx" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("order_id", str(order, "id"));
        transaction.addProperty("return_url", str(body, "return_url"));
        transaction.addProperty("service", service);
        transactions.put(token, transaction);
        JsonObject answer = payment(order, "pending");
        answer.addProperty("final_redirect_url", baseUrl() + "/approve/" + token);
        return answer;
    }

    /** A billing service's verdict: unpaid, unless a test let that service pay. */
    private JsonObject billingResult(JsonObject order, String service) throws ApiError {
        if ("success".equals(str(order, "state")) || "offlinepayment".equals(str(order, "state"))) return payment(order, str(order, "state"));
        if (billingPays.getOrDefault(service, false)) return place(order, "success");
        ApiError declined = new ApiError(402, 2002, "The payment was declined", "shop_error_payment_failed", null);
        payment(order, "failed").entrySet().forEach(e -> declined.json.add(e.getKey(), e.getValue()));
        throw declined;
    }

    // -------------------------------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** An API error: its HTTP status and the body {"error": {error_code, error_message, error_language_var, error_ids}}. */
    private static final class ApiError extends Exception {
        final int status;
        final JsonObject json = new JsonObject();

        ApiError(int status, int code, String message, String languageVar, List<String> ids) {
            super(message);
            this.status = status;
            JsonObject error = new JsonObject();
            error.addProperty("error_code", code);
            error.addProperty("error_message", message);
            error.addProperty("error_language_var", languageVar);
            if (ids != null) error.add("error_ids", GSON.toJsonTree(ids));
            json.add("error", error);
        }
    }
}
