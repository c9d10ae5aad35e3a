/*
 * Stand-in for the app's REST backend (host side, test classpath only), on the JDK's HttpServer.
 * One instance answers the backend paths (relative to baseUrl()), the feedback host
 * (POST feedback/feedbacks) and the two Google REST endpoints the app uses
 * (maps/api/directions/json, maps/api/place/nearbysearch/json). State is kept in memory
 * (BackendState), started from stubs/host/backend-data.json (or the file named by -Dbackend.data).
 *
 * Rules worth knowing: authenticated/* needs HTTP Basic credentials of a stored user (else 401);
 * errors carry the app's ErrorResponse {code, message, errors[{code, message, field}]};
 * a user's first card is added at once, a second or later card needs 3-D Secure (the answer
 * holds a token3ds; GET authenticated/v5/customer/cardIssuer3dSRedirect with header md shows the
 * issuer page, whose form posts MD and PaRes to public/v4/adyen3dSecure/cardIssuerResponse;
 * PaRes=CANCELLED declines, anything else adds the card). Charging: consumption = power x time in
 * whole minutes (at least one), price by the product unit (KWH or HOUR), at least minServiceFee.
 */
package de.velrato.boschsi.chargeandpay.android.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState.*;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState.Process;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class BackendServer {
    private static final Gson GSON = new Gson();
    private static final TimeZone ZONE = TimeZone.getTimeZone("Europe/Berlin");
    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;

    private BackendServer(HttpServer server, BackendState state) {
        this.server = server;
        this.state = state;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), load());
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public BackendState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        System.out.println(start(port).baseUrl());
    }

    private static BackendState load() throws IOException {
        String name = System.getProperty("backend.data");
        File f = new File(name != null ? name : "stubs/host/backend-data.json");
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            BackendState s = GSON.fromJson(r, BackendState.class);
            for (Process p : s.processes) fill(s, p);
            return s;
        }
    }

    /** Completes a process with the data of its spot and station. */
    private static void fill(BackendState s, Process p) {
        Station st = s.stationOf(p.evseId);
        if (st == null) return;
        if (p.cpoName == null) p.cpoName = st.cpo;
        if (p.address == null) p.address = st.street + " " + st.streetNumber;
        if (p.city == null) p.city = st.city;
        if (p.geoCoordinate == null) p.geoCoordinate = new Coords(st.lat, st.lng);
        if (p.product == null) p.product = s.spot(p.evseId).product;
        if (p.currency == null) p.currency = p.product.currency;
        if (p.spotIdentification == null) {
            p.spotIdentification = new LinkedHashMap<>();
            p.spotIdentification.put("evseId", p.evseId);
            p.spotIdentification.put("spotGroupId", st.id);
            p.spotIdentification.put("roamingProtocol", "NONE");
        }
    }

    // ---------------------------------------------------------------- plumbing

    /** An error answer: HTTP status and the app's ErrorResponse body. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;
        final List<Map<String, String>> errors = new ArrayList<>();

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Fail field(String field, String message) {
            Map<String, String> e = new LinkedHashMap<>();
            e.put("code", "INVALID");
            e.put("message", message);
            e.put("field", field);
            errors.add(e);
            return this;
        }
    }

    private static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    private static final class Req {
        final String method, path, host;
        final Map<String, String> query;
        final HttpExchange ex;
        final byte[] body;
        Matcher m;
        User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            StringBuilder p = new StringBuilder();
            for (String seg : raw.split("/")) {
                if (!seg.isEmpty()) p.append(p.length() > 0 ? "/" : "").append(decode(seg.replace("+", "%2B")));
            }
            path = p.toString();
            query = form(ex.getRequestURI().getRawQuery());
            byte[] b = readAll(ex);
            if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
                b = readAll(new GZIPInputStream(new ByteArrayInputStream(b)));
            }
            body = b;
            host = ex.getRequestHeaders().getFirst("Host");
        }

        boolean on(String method, String regex) {
            if (!this.method.equals(method)) return false;
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!x.matches()) return false;
            m = x;
            return true;
        }

        String group(int i) {
            return m.group(i);
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Fail(400, "BAD_REQUEST", "The request body is not a JSON object");
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    private static byte[] readAll(Object in) throws IOException {
        java.io.InputStream s = in instanceof HttpExchange ? ((HttpExchange) in).getRequestBody() : (java.io.InputStream) in;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return q;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        try {
            Object result;
            Req r = new Req(ex);
            synchronized (state) {
                result = route(r);
            }
            if (result instanceof Html) {
                type = "text/html; charset=utf-8";
                text = ((Html) result).text;
            } else {
                text = result == null ? null : GSON.toJson(result);
            }
        } catch (Fail f) {
            status = f.status;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("code", f.code);
            e.put("message", f.getMessage());
            if (!f.errors.isEmpty()) e.put("errors", f.errors);
            text = GSON.toJson(e);
            if (status == 401) ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"backend\"");
        } catch (RuntimeException e) {
            status = 500;
            text = GSON.toJson(Collections.singletonMap("message", String.valueOf(e)));
        }
        byte[] out = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (out.length > 0) ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private User auth(Req r) {
        String h = r.header("Authorization");
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            User u = state.user(up[0]);
            if (u != null && up.length == 2 && u.password.equals(up[1])) return u;
        }
        throw new Fail(401, "UNAUTHORIZED", "Wrong user name or password");
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) {
        String p = r.path;
        for (String down : state.unavailable) {
            if (p.matches(down)) throw new Fail(503, "UNAVAILABLE", "Service unavailable");
        }
        if (r.on("GET", "maps/api/directions/json")) return directions(r);
        if (r.on("GET", "maps/api/place/nearbysearch/json")) return nearby(r);
        if (r.on("POST", "feedback/feedbacks")) {
            state.feedback.add(r.json());
            return null;
        }
        if (p.startsWith("public/")) return publicRoute(r);
        if (!p.startsWith("authenticated/")) throw new Fail(404, "NOT_FOUND", "No such resource: " + p);
        User u = r.user = auth(r);
        if (r.on("GET", "authenticated/v2/ping")) return null;
        if (r.on("GET", "authenticated/v5/login")) {
            return map("accountType", u.accountType, "optInConsent",
                map("countryCode", u.countryCode, "languageCode", u.languageCode));
        }
        if (r.on("GET", "authenticated/v2/customer")) return customer(u);
        if (r.on("PUT", "authenticated/v2/customer")) return updateCustomer(u, r.json());
        if (r.on("PUT", "authenticated/v5/customer/email")) return changeEmail(u, r.json());
        if (r.on("PUT", "authenticated/v2/customer/password")) return changePassword(u, r.json());
        if (r.on("GET", "authenticated/v5/customer/companycar")) return companyUser(u);
        if (r.on("GET", "authenticated/v4/customer/processes")) {
            List<Process> list = state.processesOf(u.userId);
            list.sort((a, b) -> Long.compare(millis(b.startDate), millis(a.startDate)));
            return list;
        }
        if (r.on("POST", "authenticated/v5/customer/process/mileage")) return mileage(u, r.json());
        if (r.on("GET", "authenticated/v2/customer/rfids")) {
            List<Object> l = new ArrayList<>();
            for (String n : u.rfids) l.add(map("rfidCardNumber", n));
            return l;
        }
        if (r.on("PUT", "authenticated/v2/customer/rfid/(.+)")) return putRfid(u, r.group(1), str(r.json(), "rfidCardNumber"));
        if (r.on("DELETE", "authenticated/v2/customer/rfid/(.+)")) {
            if (!u.rfids.remove(r.group(1))) throw new Fail(404, "RFID_NOT_FOUND", "Unknown RFID card " + r.group(1));
            return null;
        }
        if (r.on("GET", "authenticated/v2/customer/paymentOptions")) {
            return map("defaultPaymentOptionId", u.defaultPaymentOptionId, "paymentOptions", u.paymentOptions);
        }
        if (r.on("POST", "authenticated/v5/customer/paymentOption")) return addCard(u, r.json());
        if (r.on("PUT", "authenticated/v2/customer/paymentOption/(.+)/default")) {
            u.defaultPaymentOptionId = option(u, r.group(1)).paymentOptionId;
            return null;
        }
        if (r.on("DELETE", "authenticated/v2/customer/paymentOption/(.+)")) {
            u.paymentOptions.remove(option(u, r.group(1)));
            if (r.group(1).equals(u.defaultPaymentOptionId)) {
                u.defaultPaymentOptionId = u.paymentOptions.isEmpty() ? null : u.paymentOptions.get(0).paymentOptionId;
            }
            return null;
        }
        if (r.on("PUT", "authenticated/v2/customer/paypal/authorization")) {
            if (str(r.json(), "authorizationCode") == null) {
                throw new Fail(400, "INVALID_AUTHORIZATION", "The PayPal authorization code is missing");
            }
            addOption(u, "PAYPAL", "PayPal (" + u.email + ")", null, null);
            return null;
        }
        if (r.on("GET", "authenticated/v5/customer/cardIssuer3dSRedirect")) return issuerPage(r);
        if (r.on("POST", "authenticated/v4/stations/search")) return search(r.json(), false);
        if (r.on("POST", "authenticated/v5/stations/search/listView")) return search(r.json(), true);
        if (r.on("GET", "authenticated/v4/spot/details/(.+)")) return spotDetails(r.group(1));
        if (r.on("GET", "authenticated/v5/spot/tariffs/(.+)")) return tariffs(r.group(1));
        if (r.on("PUT", "authenticated/v4/spot/start/(.+)")) return startCharging(u, r.group(1), r.query.get("km"));
        if (r.on("PUT", "authenticated/v3/spot/stop/(.+)")) return stopCharging(u, r.group(1));
        if (r.on("POST", "authenticated/v3/spot/feedback")) return spotFeedback(u, r.json());
        if (r.on("GET", "authenticated/favorite-stations")) return favourites(u);
        if (r.on("POST", "authenticated/favorite-stations")) {
            for (String id : evseIds(r.json(), true)) if (!u.favourites.contains(id)) u.favourites.add(id);
            return null;
        }
        if (r.on("DELETE", "authenticated/favorite-stations")) {
            u.favourites.removeAll(evseIds(r.json(), false));
            return null;
        }
        if (r.on("POST", "authenticated/favorite-stations/check")) {
            List<String> ids = evseIds(r.json(), false);
            return !ids.isEmpty() && u.favourites.containsAll(ids);
        }
        if (r.on("GET", "authenticated/v4/customer/optInConsent")) {
            String type = r.query.get("type");
            if (type == null || type.isEmpty()) throw new Fail(400, "MISSING_TYPE", "The consent type is missing");
            return map("consent", Boolean.TRUE.equals(u.consents.get(type)), "type", type,
                "countryCode", u.countryCode, "languageCode", u.languageCode);
        }
        if (r.on("PUT", "authenticated/v4/customer/optInConsent")) {
            JsonObject o = r.json();
            String type = str(o, "type");
            if (type == null) throw new Fail(400, "MISSING_TYPE", "The consent type is missing");
            u.consents.put(type, o.has("consent") && o.get("consent").getAsBoolean());
            return null;
        }
        throw new Fail(404, "NOT_FOUND", "No such resource: " + p);
    }

    private Object publicRoute(Req r) {
        if (r.on("GET", "public/countries")) return state.countries;
        if (r.on("GET", "public/languages/(.+)")) {
            List<Item> l = state.languages.get(r.group(1).toUpperCase(Locale.ROOT));
            if (l == null) throw new Fail(404, "COUNTRY_NOT_FOUND", "Unknown country " + r.group(1));
            return l;
        }
        if (r.on("GET", "public/v4/registration/carcompanies")) return state.carCompanies;
        if (r.on("POST", "public/v4/registration")) return register(r.json(), false);
        if (r.on("POST", "public/v4/registration/companycar")) return register(r.json(), true);
        if (r.on("POST", "public/v2/customer/resetPassword")) {
            String who = str(r.json(), "userNameOrEmail");
            User u = who == null ? null : state.user(who);
            for (User x : state.users) if (u == null && who != null && who.equalsIgnoreCase(x.email)) u = x;
            if (u == null) throw new Fail(400, "USER_NOT_FOUND", "No user with this user name or e-mail address");
            state.passwordResets.add(u.userId);
            return null;
        }
        if (r.on("GET", "public/v4/adyen3dSecure/cardIssuerResponse")
            || r.on("POST", "public/v4/adyen3dSecure/cardIssuerResponse")) {
            Map<String, String> f = new LinkedHashMap<>(r.query);
            f.putAll(form(new String(r.body, StandardCharsets.UTF_8)));
            Pending pending = state.pending3ds.remove(f.getOrDefault("MD", ""));
            if (pending == null) return resultPage(400, "Unknown or expired 3-D Secure session");
            if ("CANCELLED".equalsIgnoreCase(f.get("PaRes"))) return resultPage(422, "3-D Secure authentication was declined");
            add(state.user(pending.userId), pending.option);
            return resultPage(200, "Credit card added");
        }
        throw new Fail(404, "NOT_FOUND", "No such resource: " + r.path);
    }

    // ---------------------------------------------------------------- accounts

    private Object register(JsonObject o, boolean company) {
        Fail bad = new Fail(400, "VALIDATION_FAILED", "The registration data is not valid");
        String userId = str(o, "userId"), email = str(o, "email"), password = raw(o, "password");
        if (userId == null || !userId.matches("[A-Za-z0-9_-]{1,32}")) bad.field("userId", "User id is missing or invalid");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) bad.field("email", "E-mail address is missing or invalid");
        if (password == null || password.length() < 8) bad.field("password", "Password must have at least 8 characters");
        JsonObject consent = o.has("optInConsent") && o.get("optInConsent").isJsonObject() ? o.getAsJsonObject("optInConsent") : new JsonObject();
        String country = str(consent, "countryCode");
        if (company) {
            for (String f : new String[] {"firstName", "lastName", "costCenter", "employeeNumber", "vehiclePlate",
                "contractStart", "contractEnd"}) {
                if (str(o, f) == null) bad.field(f, f + " is missing");
            }
            if (company(str(o, "companyId")) == null) bad.field("companyId", "Unknown company");
            if (country == null) country = "DE";
        } else if (country == null || !state.languages.containsKey(country)) {
            bad.field("countryCode", "Country is missing or unknown");
        }
        if (!bad.errors.isEmpty()) throw bad;
        if (state.user(userId) != null) throw new Fail(409, "USER_ALREADY_EXISTS", "The user id " + userId + " is already taken");
        if (byEmail(email) != null) throw new Fail(409, "EMAIL_ALREADY_EXISTS", "The e-mail address is already registered");
        User u = new User();
        u.userId = userId;
        u.email = email;
        u.password = password;
        u.accountType = company ? "COMPANY_CAR" : "PRIVATE";
        u.countryCode = country;
        String lang = str(consent, "languageCode");
        u.languageCode = lang != null ? lang : str(o, "language");
        if (str(consent, "type") != null) u.consents.put(str(consent, "type"), consent.has("consent") && consent.get("consent").getAsBoolean());
        if (company) {
            u.firstName = str(o, "firstName");
            u.surname = str(o, "lastName");
            u.companyId = Integer.valueOf(str(o, "companyId"));
            u.costCenter = str(o, "costCenter");
            u.employeeNumber = str(o, "employeeNumber");
            u.contractNumber = str(o, "contractNumber");
            u.contractStart = str(o, "contractStart");
            u.contractEnd = str(o, "contractEnd");
            u.vehiclePlate = str(o, "vehiclePlate");
        }
        state.users.add(u);
        return null;
    }

    private Item company(String id) {
        for (Item c : state.carCompanies) if (c.id.equals(id)) return c;
        return null;
    }

    private User byEmail(String email) {
        for (User x : state.users) if (x.email != null && x.email.equalsIgnoreCase(email)) return x;
        return null;
    }

    private String countryName(String code) {
        for (Item c : state.countries) if (c.id.equalsIgnoreCase(String.valueOf(code))) return c.displayName;
        return null;
    }

    private Object customer(User u) {
        return map("userId", u.userId, "email", u.email, "firstName", u.firstName, "surname", u.surname,
            "street", u.street, "streetNumber", u.streetNumber, "postalCode", u.postalCode, "city", u.city,
            "countryCode", u.countryCode, "countryName", countryName(u.countryCode), "languageCode", u.languageCode);
    }

    private Object updateCustomer(User u, JsonObject o) {
        String country = str(o, "countryCode"), lang = str(o, "languageCode");
        if (country != null && !state.languages.containsKey(country)) {
            throw new Fail(400, "VALIDATION_FAILED", "Unknown country").field("countryCode", "Unknown country " + country);
        }
        String c = country != null ? country : u.countryCode;
        if (lang != null && (c == null || state.languages.get(c).stream().noneMatch(i -> i.id.equals(lang)))) {
            throw new Fail(400, "VALIDATION_FAILED", "Unknown language").field("languageCode", "Language " + lang + " is not offered in " + c);
        }
        u.firstName = or(str(o, "firstName"), u.firstName);
        u.surname = or(str(o, "surname"), u.surname);
        u.street = or(str(o, "street"), u.street);
        u.streetNumber = or(str(o, "streetNumber"), u.streetNumber);
        u.postalCode = or(str(o, "postalCode"), u.postalCode);
        u.city = or(str(o, "city"), u.city);
        u.countryCode = c;
        u.languageCode = or(lang, u.languageCode);
        return null;
    }

    private Object changeEmail(User u, JsonObject o) {
        String mail = str(o, "mailAddress");
        if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "VALIDATION_FAILED", "The e-mail address is not valid").field("mailAddress", "Invalid e-mail address");
        }
        User other = byEmail(mail);
        if (other != null && other != u) throw new Fail(409, "EMAIL_ALREADY_EXISTS", "The e-mail address is already registered");
        u.email = mail;
        return null;
    }

    private Object changePassword(User u, JsonObject o) {
        String old = raw(o, "oldPassword"), neu = raw(o, "newPassword");
        if (!u.password.equals(old)) throw new Fail(400, "WRONG_PASSWORD", "The current password is wrong");
        if (neu == null || neu.length() < 8 || neu.equals(old)) {
            throw new Fail(400, "VALIDATION_FAILED", "The new password is not valid")
                .field("newPassword", "At least 8 characters, different from the current password");
        }
        u.password = neu;
        return null;
    }

    private Object companyUser(User u) {
        if (!u.isCompany()) throw new Fail(403, "NOT_ALLOWED", "Not a company car user");
        Item c = company(String.valueOf(u.companyId));
        return map("userId", u.userId, "firstName", u.firstName, "lastName", u.surname, "company", c == null ? null : c.displayName,
            "costCenter", u.costCenter, "vehiclePlate", u.vehiclePlate, "email", u.email, "employeeNumber", u.employeeNumber,
            "contractNumber", u.contractNumber, "contractStart", u.contractStart, "contractEnd", u.contractEnd);
    }

    private Object putRfid(User u, String old, String number) {
        String n = number != null ? number.trim() : old.trim();
        if (n.isEmpty()) throw new Fail(400, "VALIDATION_FAILED", "The RFID card number is missing");
        for (User x : state.users) {
            if (x != u && x.rfids.contains(n)) throw new Fail(409, "RFID_ALREADY_IN_USE", "The RFID card is registered to another user");
        }
        int i = u.rfids.indexOf(old);
        if (i >= 0) u.rfids.set(i, n);
        else if (!u.rfids.contains(n)) u.rfids.add(n);
        return null;
    }

    // ---------------------------------------------------------------- payment

    private PaymentOption option(User u, String id) {
        for (PaymentOption o : u.paymentOptions) if (o.paymentOptionId.equals(id)) return o;
        throw new Fail(404, "PAYMENT_OPTION_NOT_FOUND", "Unknown payment option " + id);
    }

    private PaymentOption addOption(User u, String type, String name, String month, String year) {
        PaymentOption o = new PaymentOption();
        o.type = type;
        o.displayName = name;
        o.paymentOptionId = "PO-" + ++state.seq;
        o.expiryMonth = month;
        o.expiryYear = year;
        add(u, o);
        return o;
    }

    private static void add(User u, PaymentOption o) {
        u.paymentOptions.add(o);
        if (u.defaultPaymentOptionId == null) u.defaultPaymentOptionId = o.paymentOptionId;
    }

    private Object addCard(User u, JsonObject o) {
        if (!"CREDIT_CARD".equals(str(o, "type")) || str(o, "data") == null) {
            throw new Fail(400, "VALIDATION_FAILED", "Card type or encrypted card data missing");
        }
        long cards = u.paymentOptions.stream().filter(x -> "CREDIT_CARD".equals(x.type)).count();
        String name = "Credit card " + (cards + 1);
        if (cards == 0) {
            addOption(u, "CREDIT_CARD", name, null, null);
            return map("token3ds", "");
        }
        Pending p = new Pending();
        p.userId = u.userId;
        p.option = new PaymentOption();
        p.option.type = "CREDIT_CARD";
        p.option.displayName = name;
        p.option.paymentOptionId = "PO-" + ++state.seq;
        String token = "3DS-" + UUID.randomUUID();
        state.pending3ds.put(token, p);
        return map("token3ds", token);
    }

    private Object issuerPage(Req r) {
        String md = r.header("md") != null ? r.header("md") : r.query.getOrDefault("md", "");
        Pending p = state.pending3ds.get(md);
        if (p == null || !p.userId.equals(r.user.userId)) return resultPage(400, "Unknown or expired 3-D Secure session");
        String action = "http://" + r.host + "/public/v4/adyen3dSecure/cardIssuerResponse";
        return new Html("<html><body><h3>Card issuer: confirm " + p.option.displayName + "</h3>"
            + "<form method=\"post\" action=\"" + action + "\"><input type=\"hidden\" name=\"MD\" value=\"" + md + "\"/>"
            + "<button type=\"submit\" name=\"PaRes\" value=\"AUTHORISED\">Confirm</button>"
            + "<button type=\"submit\" name=\"PaRes\" value=\"CANCELLED\">Cancel</button></form></body></html>");
    }

    private static Html resultPage(int code, String message) {
        return new Html("<html><body><p>" + message + "</p><input type=\"hidden\" id=\"result_code\" value=\"" + code
            + "\"/><input type=\"hidden\" id=\"message\" value=\"" + message + "\"/></body></html>");
    }

    // ---------------------------------------------------------------- stations

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Coords coords(JsonObject o) {
        if (o == null) return null;
        String lat = str(o, "latitude") != null ? str(o, "latitude") : str(o, "lat");
        String lng = str(o, "longitude") != null ? str(o, "longitude") : str(o, "lng");
        return lat == null || lng == null ? null : new Coords(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    private static boolean matches(Spot s, JsonObject f) {
        if (f.has("onlyAvailable") && f.get("onlyAvailable").getAsBoolean() && !"AVAILABLE".equals(s.status)) return false;
        if (f.has("plugTypes") && f.get("plugTypes").isJsonArray() && f.getAsJsonArray("plugTypes").size() > 0) {
            boolean any = false;
            for (JsonElement e : f.getAsJsonArray("plugTypes")) any |= s.plugTypes.contains(e.getAsString());
            if (!any) return false;
        }
        if (str(f, "minCapacity") != null && s.power < f.get("minCapacity").getAsDouble()) return false;
        if (str(f, "maxCapacity") != null && s.power > f.get("maxCapacity").getAsDouble()) return false;
        return str(f, "maxPrice") == null || s.product.amount <= f.get("maxPrice").getAsDouble();
    }

    private static String stationStatus(List<Spot> spots) {
        if (spots.stream().anyMatch(s -> "AVAILABLE".equals(s.status))) return "AVAILABLE";
        return spots.stream().allMatch(s -> "NOT_OPERABLE".equals(s.status)) ? "NOT_OPERABLE" : "CHARGING";
    }

    private static String kw(double power) {
        return (power == Math.rint(power) ? String.valueOf((long) power) : String.valueOf(power));
    }

    /** Stations within rangeInMeters of coords with at least one spot passing the filter. */
    private Object search(JsonObject f, boolean listView) {
        Coords c = coords(f.has("coords") && f.get("coords").isJsonObject() ? f.getAsJsonObject("coords") : null);
        if (c == null) throw new Fail(400, "VALIDATION_FAILED", "The search centre is missing").field("coords", "missing");
        double range = f.has("rangeInMeters") ? f.get("rangeInMeters").getAsDouble() : 0;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Station st : state.stations) {
            double d = distance(c.latitude, c.longitude, st.lat, st.lng);
            if (d > range) continue;
            List<Spot> hits = new ArrayList<>();
            for (Spot s : st.spots) if (matches(s, f)) hits.add(s);
            if (hits.isEmpty()) continue;
            List<String> ids = new ArrayList<>();
            for (Spot s : hits) ids.add(s.evseId);
            Map<String, Object> m = map("coordinates", new Coords(st.lat, st.lng), "evseIds", ids, "status", stationStatus(hits));
            if (listView) {
                double min = hits.stream().mapToDouble(s -> s.power).min().getAsDouble();
                double max = hits.stream().mapToDouble(s -> s.power).max().getAsDouble();
                m.putAll(map("stationName", st.name, "distanceInMeters", String.valueOf(Math.round(d)), "accessType", st.accessType,
                    "address", st.address(), "chargerCapacityText", (min == max ? "" : kw(min) + " - ") + kw(max) + " kW"));
            }
            out.add(m);
        }
        if (listView) out.sort(Comparator.comparingLong(m -> Long.parseLong((String) m.get("distanceInMeters"))));
        return out;
    }

    private Spot spotOr404(String evseId) {
        Spot s = state.spot(evseId);
        if (s == null) throw new Fail(404, "EVSE_NOT_FOUND", "Unknown charge point " + evseId);
        return s;
    }

    private Object spotDetails(String evseId) {
        Spot s = spotOr404(evseId);
        Station st = state.stationOf(evseId);
        Coords c = new Coords(st.lat, st.lng);
        return map("evseId", s.evseId, "stationName", st.name, "cpoName", st.cpo, "address", st.address(),
            "accessType", st.accessType, "additionalInfo", s.additionalInfo, "authenticationModes", st.authModes,
            "chargerCapacity", kw(s.power), "chargerCapacityText", kw(s.power) + " kW", "chargingModes", st.chargingModes,
            "coordinates", c, "geoCoordinate", c, "floor", st.floor, "hotline", st.hotline, "open24Hours", st.open24Hours,
            "openingHours", st.openingHours, "plugTypes", s.plugTypes, "remoteControllable", true, "status", s.status);
    }

    private Object tariffs(String evseId) {
        Spot s = spotOr404(evseId);
        Product p = s.product;
        List<String> text = s.tariffText;
        if (text == null) {
            text = new ArrayList<>();
            text.add(p.amount == 0 ? "Free of charge"
                : String.format(Locale.ROOT, "%.2f %s per %s", p.amount, p.currency, "KWH".equals(p.unit) ? "kWh" : "hour"));
            if (p.minServiceFee > 0) text.add(String.format(Locale.ROOT, "Minimum fee %.2f %s", p.minServiceFee, p.currency));
        }
        return map("types", Collections.singletonList(p.unit), "text", text);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        f.setTimeZone(ZONE);
        return f.format(new Date());
    }

    private static long millis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).parse(date).getTime();
        } catch (java.text.ParseException | RuntimeException e) {
            return 0;
        }
    }

    private Object startCharging(User u, String evseId, String km) {
        Spot s = spotOr404(evseId);
        if (!"AVAILABLE".equals(s.status)) throw new Fail(409, "NOT_ALLOWED", "The charge point is not available");
        if (!u.isCompany() && u.paymentOptions.isEmpty()) {
            throw new Fail(400, "NO_PAYMENT_OPTION_AVAILABLE", "Please add a payment option before charging");
        }
        // a company user may start without km unless a finished process still lacks its mileage ("-1")
        boolean mileageOwed = false;
        for (Process x : state.processesOf(u.userId)) mileageOwed |= !x.inProgress && "-1".equals(x.vehicleMileage);
        if (u.isCompany() && (km == null ? mileageOwed : !km.trim().matches("\\d{1,9}") || Integer.parseInt(km.trim()) <= 0)) {
            throw new Fail(400, "MISSING_KM_FOR_CHARGING_PROCESS", "Please enter the current mileage of your vehicle");
        }
        Process p = new Process();
        p.userId = u.userId;
        p.id = "CP-" + ++state.seq;
        p.evseId = evseId;
        p.startDate = now();
        p.inProgress = true;
        p.paymentStatus = "WAITING";
        if (u.isCompany()) p.vehicleMileage = km == null ? "-1" : km.trim();
        fill(state, p);
        state.processes.add(p);
        s.status = "CHARGING";
        return null;
    }

    private Object stopCharging(User u, String evseId) {
        Spot s = spotOr404(evseId);
        Process p = null;
        for (Process x : state.processesOf(u.userId)) if (x.inProgress && x.evseId.equals(evseId)) p = x;
        if (p == null) throw new Fail(409, "NO_CHARGING_PROCESS", "You are not charging at this charge point");
        long minutes = Math.max(1, (long) Math.ceil((System.currentTimeMillis() - millis(p.startDate)) / 60000.0));
        double kwh = Math.round(s.power * minutes / 60.0 * 100) / 100.0;
        Product pr = p.product;
        double price = pr.amount * ("KWH".equals(pr.unit) ? kwh : minutes / 60.0);
        if (pr.amount > 0) price = Math.max(price, pr.minServiceFee);
        p.endDate = now();
        p.duration = "PT" + minutes / 60 + "H" + minutes % 60 + "M0S";
        p.consumptionInKwh = String.format(Locale.ROOT, "%.2f", kwh);
        p.amount = String.format(Locale.ROOT, "%.2f", price);
        p.paymentStatus = u.isCompany() ? "COMPANY_INVOICING" : price == 0 ? "FREE_OF_CHARGE" : "DEBITED";
        p.inProgress = false;
        s.status = "AVAILABLE";
        return null;
    }

    private Object mileage(User u, JsonObject o) {
        String id = str(o, "chargingProcessId"), km = str(o, "currentMileage");
        for (Process p : state.processesOf(u.userId)) {
            if (p.id.equals(id)) {
                if (km == null || !km.matches("\\d{1,9}") || Integer.parseInt(km) <= 0) {
                    throw new Fail(400, "VALIDATION_FAILED", "The mileage must be a positive number").field("currentMileage", "invalid");
                }
                p.vehicleMileage = km;
                return p;
            }
        }
        throw new Fail(404, "PROCESS_NOT_FOUND", "Unknown charging process " + id);
    }

    private Object spotFeedback(User u, JsonObject o) {
        Fail bad = new Fail(400, "VALIDATION_FAILED", "The feedback is not complete");
        for (String f : new String[] {"accessibility", "operability", "price"}) {
            int v = o.has(f) ? o.get(f).getAsInt() : 0;
            if (v < 1 || v > 5) bad.field(f, f + " must be rated from 1 to 5");
        }
        if (!bad.errors.isEmpty()) throw bad;
        o.addProperty("userId", u.userId);
        state.spotFeedback.add(o);
        return null;
    }

    private List<String> evseIds(JsonObject o, boolean known) {
        List<String> ids = new ArrayList<>();
        JsonArray a = o.has("evseIds") && o.get("evseIds").isJsonArray() ? o.getAsJsonArray("evseIds") : new JsonArray();
        for (JsonElement e : a) {
            if (known) spotOr404(e.getAsString());
            ids.add(e.getAsString());
        }
        if (ids.isEmpty()) throw new Fail(400, "VALIDATION_FAILED", "No EVSE ids given").field("evseIds", "missing");
        return ids;
    }

    private Object favourites(User u) {
        List<Object> out = new ArrayList<>();
        for (Station st : state.stations) {
            List<String> ids = new ArrayList<>();
            Set<String> plugs = new LinkedHashSet<>();
            double max = 0;
            for (Spot s : st.spots) {
                if (!u.favourites.contains(s.evseId)) continue;
                ids.add(s.evseId);
                plugs.addAll(s.plugTypes);
                max = Math.max(max, s.power);
            }
            if (ids.isEmpty()) continue;
            out.add(map("accountId", u.userId, "stationName", st.name, "evseIds", ids, "plugTypes", new ArrayList<>(plugs),
                "chargerCapacity", kw(max) + " kW", "deviceStatus", stationStatus(st.spots), "accessRestriction", st.accessType,
                "authenticationModes", st.authModes, "chargingModes", st.chargingModes, "hotlinePhoneNum", st.hotline,
                "openTwentyFourSeven", st.open24Hours, "openingHours", st.openingHours, "canBeReserved", false,
                "address", map("street", st.street, "streetNumber", st.streetNumber, "zipCode", st.postalCode, "city", st.city,
                    "country", st.country, "floor", st.floor, "timezone", ZONE.getID(),
                    "geoPosition", map("latitudeDeg", st.lat, "longitudeDeg", st.lng))));
        }
        return out;
    }

    // ---------------------------------------------------------------- Google stand-ins

    private static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String distanceText(long metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
    }

    /** Google's polyline encoding (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[] {lat - pLat, lng - pLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    /**
     * A straight route in up to five steps, with only what the app's model reads: the leg's distance
     * text and each step's polyline.
     */
    private Object directions(Req r) {
        // Google's Directions API refuses calls without a key and answers an unusable origin or
        // destination with a status such as NOT_FOUND or INVALID_REQUEST. This stub ignores any
        // key and gives an empty route list with no status field.
        double[] o = latLng(r.query.getOrDefault("origin", "")), d = latLng(r.query.getOrDefault("destination", ""));
        if (o == null || d == null) return map("routes", new ArrayList<>());
        double total = distance(o[0], o[1], d[0], d[1]);
        int n = (int) Math.max(1, Math.min(5, Math.ceil(total / 2000)));
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i <= n; i++) pts.add(new double[] {o[0] + (d[0] - o[0]) * i / n, o[1] + (d[1] - o[1]) * i / n});
        List<Object> steps = new ArrayList<>();
        long dist = 0;
        for (int i = 0; i < n; i++) {
            double[] a = pts.get(i), b = pts.get(i + 1);
            dist += Math.round(distance(a[0], a[1], b[0], b[1]));
            steps.add(map("polyline", map("points", encode(Arrays.asList(a, b)))));
        }
        Map<String, Object> leg = map("distance", map("text", distanceText(dist)), "steps", steps);
        return map("routes", Collections.singletonList(map("legs", Collections.singletonList(leg))));
    }

    /** Places of the asked types within the radius, with only what the app's model reads. */
    private Object nearby(Req r) {
        // Google's Nearby Search refuses calls without a key and carries a status field in every
        // answer. This stub ignores the key and sends no status. It falls back to a 1500 m radius
        // when none is given and treats a missing type as any type.
        double[] c = latLng(r.query.getOrDefault("location", ""));
        if (c == null) return map("results", new ArrayList<>());
        double radius = Double.parseDouble(r.query.getOrDefault("radius", "1500"));
        List<String> types = Arrays.asList(r.query.getOrDefault("types", r.query.getOrDefault("type", "")).split("\\|"));
        Calendar now = Calendar.getInstance(ZONE);
        String hhmm = String.format(Locale.ROOT, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        List<Object> out = new ArrayList<>();
        for (Poi p : state.pois) {
            if (!(types.contains(p.type) || types.contains("")) || distance(c[0], c[1], p.lat, p.lng) > radius) continue;
            String[] h = p.hours.split("-");
            List<String> week = new ArrayList<>();
            // Every weekday gets the same hours from the place's single range, where Google lists
            // each day's own opening hours.
            for (String day : new String[] {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
                week.add(day + ": " + h[0] + " – " + h[1]);
            }
            out.add(map("name", p.name, "rating", p.rating, "geometry", map("location", map("lat", p.lat, "lng", p.lng)),
                "opening_hours", map("open_now", hhmm.compareTo(h[0]) >= 0 && hhmm.compareTo(h[1]) < 0, "weekday_text", week)));
        }
        return map("results", out);
    }

    // ---------------------------------------------------------------- JSON helpers

    /** An ordered map of key/value pairs; null values are left out. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A field as trimmed text, or null if missing, null or blank. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    /** A text field exactly as sent (passwords), or null. */
    private static String raw(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String or(String a, String b) {
        return a != null ? a : b;
    }
}
