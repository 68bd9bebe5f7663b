// Stand-in for the ZenvoVik server and the Fyber offer feed (under /fyber/): answers the calls the app's
// screens make, in the JSON shapes network/JsonHelper reads. Accounts, wallets and histories live in memory;
// offers, operators, plans, contests and invite texts come from data.json beside this file.
package com.zenvovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenvoVikServer implements HttpHandler {
    static final String DATA = "stubs/com/zenvovik/server/data.json";
    static final int PAGE = 5;
    // Served calls that need a signed-in account; calls no screen makes (games, profile, ...) are not served.
    static final List<String> SIGNED_IN = Arrays.asList("balance", "verification/email", "recharge", "operators/prepaid",
            "operators/postpaid", "operators/number", "offers", "offers/click", "history", "history/downloads",
            "packages/installed", "packages/uninstalled", "packages", "invite", "invite/label", "parse", "event",
            "app/version", "contest", "contest/current", "contest/next", "contest/prev", "redeem/count",
            "bonus/status", "network");

    static class Account {
        String uid, token, email, password, mobile, appVersion;
        boolean verified;
        int balance, network;
        final List<JSONObject> history = new ArrayList<JSONObject>();
        final List<JSONObject> downloads = new ArrayList<JSONObject>();
        final Set<String> credited = new LinkedHashSet<String>();
        final Set<String> packages = new LinkedHashSet<String>();
        final List<String> events = new ArrayList<String>();
    }

    final HttpServer http;
    final JSONObject data;
    final Map<String, Account> byUid = new HashMap<String, Account>();
    final Map<String, Account> byEmail = new HashMap<String, Account>();
    final Map<String, Account> byMobile = new HashMap<String, Account>();
    final Map<String, String> codes = new HashMap<String, String>();
    final List<String> events = new ArrayList<String>();
    final Random random = new SecureRandom();

    public ZenvoVikServer(int port) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Offer images are served here (img/), never from the net
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), "UTF-8")
                .replace("http://img.zenvovik.example/", baseUrl() + "img/"));
        http.createContext("/", this);
        http.start();
    }

    public static ZenvoVikServer start() throws IOException, JSONException {
        return new ZenvoVikServer(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String fyberUrl() {
        return baseUrl() + "fyber/";
    }

    public void stop() {
        http.stop(0);
    }

    // The code sent at 158 to this mobile (an SMS on a device).
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    // The network type the app last reported (155) for this account.
    public synchronized int networkOf(String uid) {
        return byUid.get(uid).network;
    }

    // The events (159) the app reported for this account, or before sign-in (install) for any other uid.
    public synchronized List<String> eventsOf(String uid) {
        return new ArrayList<String>(byUid.containsKey(uid) ? byUid.get(uid).events : events);
    }

    public static void main(String[] args) throws Exception {
        ZenvoVikServer server = new ZenvoVikServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ZenvoVik stand-in: server_url " + server.baseUrl() + " fyber_url " + server.fyberUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/img/")) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, 0);
            // one solid colour an image, taken from its name, so that neighbouring offers tell apart
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.getHSBColor((ex.getRequestURI().getPath().hashCode() & 0xff) / 256f, 0.6f, 0.85f));
            graphics.fillRect(0, 0, 48, 48);
            ImageIO.write(image, "png", ex.getResponseBody());
            ex.close();
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            body.write(buf, 0, n);
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject out;
        try {
            synchronized (this) {
                out = answer(ex.getRequestURI().getPath().substring(1), p);
            }
        } catch (JSONException | RuntimeException e) {
            out = null;
        }
        byte[] b = (out == null ? "{\"message\":\"not served\"}" : out.toString()).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String email = p.containsKey("email") ? p.get("email").trim().toLowerCase() : "";
        String mobile = p.get("mobile");
        int page = p.containsKey("page") ? Math.max(1, Integer.parseInt(p.get("page"))) : 1;
        Account a;
        switch (path) {
        case "fyber/offers": {
            JSONObject feed = data.getJSONObject("fyber");
            JSONArray all = feed.getJSONArray("offers");
            int pages = (all.length() + PAGE - 1) / PAGE;
            boolean ok = page <= pages;
            return new JSONObject().put("code", ok ? "OK" : "NO_CONTENT").put("message", ok ? "OK" : "No more offers")
                    .put("count", all.length()).put("pages", pages)
                    .put("information", feed.getJSONObject("information")).put("offers", page(all, page));
        }
        case "login/email":
            a = byEmail.get(email);
            if (a == null)
                return new JSONObject().put("status", 402).put("message", "This email is not registered with us.");
            if (!a.password.equals(p.get("password")))
                return new JSONObject().put("status", 401).put("message", "Wrong password, please try again.");
            return signedIn(a, false);
        case "signup/email":
            if (!email.contains("@") || p.get("password") == null || p.get("password").length() < 6)
                return new JSONObject().put("status", 401).put("message", "Enter a valid email and a password of 6 or more characters.");
            if (byEmail.containsKey(email))
                return new JSONObject().put("status", 401).put("message", "This email is already registered, please sign in.");
            a = create(false);
            a.email = email;
            a.password = p.get("password");
            byEmail.put(email, a);
            return signedIn(a, true);
        case "login/social":
            if (byEmail.containsKey(email))
                return signedIn(byEmail.get(email), false);
            a = create(true);
            a.email = email;
            if (!email.isEmpty())
                byEmail.put(email, a);
            return signedIn(a, true);
        case "code":
            if (mobile == null || !mobile.matches("\\+?[0-9]{10,13}"))
                return new JSONObject().put("status", 401).put("message", "Enter a valid mobile number.");
            // Nothing is sent by SMS here: the zero-padded four-digit code (0000 to 9999) is only
            // printed and kept in codes until a sign-in with it removes it, and a new request for
            // the same mobile replaces it.
            codes.put(mobile, String.format("%04d", random.nextInt(10000)));
            System.out.println("ZenvoVik stand-in: code for " + mobile + " is " + codes.get(mobile));
            return new JSONObject().put("status", 200).put("message", "Zenvovik verification code sent to " + mobile);
        case "login/mobile":
            if (mobile == null || p.get("code") == null || !p.get("code").equals(codes.get(mobile)))
                return new JSONObject().put("status", 401).put("message", "Wrong verification code.");
            codes.remove(mobile);
            a = byMobile.get(mobile);
            if (a != null)
                return signedIn(a, false);
            a = create(true);
            a.mobile = mobile;
            byMobile.put(mobile, a);
            return signedIn(a, true);
        case "login/mobile/existing":
            a = byUid.get(p.get("user_id"));
            for (Map.Entry<String, String> e : codes.entrySet())
                if (a != null && e.getValue().equals(p.get("code"))) {
                    a.mobile = e.getKey();
                    a.verified = true;
                    byMobile.put(a.mobile, a);
                    codes.remove(a.mobile);
                    return std(a).put("value1", "Mobile number " + a.mobile + " verified.");
                }
            return new JSONObject().put("status", 401).put("value1", "Wrong verification code.");
        case "password/forgot":
            if (!byEmail.containsKey(email))
                return new JSONObject().put("status", 402).put("value1", "This email is not registered with us.");
            // No email is sent here; only the reply says that a link was sent.
            return new JSONObject().put("status", 200).put("value1", "A link to reset your password was sent to " + email);
        case "event/mat":
            a = byUid.get(p.get("uid"));
            (a == null ? events : a.events).add(p.get("event"));
            return new JSONObject().put("status", 200);
        case "offers/first": {
            List<String> installed = Arrays.asList(String.valueOf(p.get("packages")).split(","));
            JSONArray all = data.getJSONArray("offers"), list = new JSONArray();
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).optBoolean("first_page") && !installed.contains(all.getJSONObject(i).getString("package_name")))
                    list.put(all.getJSONObject(i));
            return new JSONObject().put("value1", list);
        }
        }
        a = byUid.get(p.get("uid"));
        if (!SIGNED_IN.contains(path))
            return null;
        if (a == null || !a.token.equals(p.get("authtoken")))
            return new JSONObject().put("status", 403).put("value1", "Please sign in again.");
        switch (path) {
        case "balance":
            return std(a).put("value1", String.valueOf(a.balance));
        case "verification/email":
            // No email goes out here either; only the reply text names the address.
            return std(a).put("value1", a.email == null || a.email.isEmpty() ? "No email on this account."
                    : "Verification email sent to " + a.email);
        case "recharge": {
            JSONObject op = operator(p.get("operator"));
            int amount;
            try {
                amount = Integer.parseInt(p.get("amount").trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (op == null || amount <= 0 || mobile == null || !mobile.matches("[0-9]{10}"))
                return new JSONObject().put("status", 401).put("value1", "Check the operator, mobile number and amount.");
            if (amount > a.balance)
                return new JSONObject().put("status", 402).put("value1", "Your wallet holds Rs. " + a.balance
                        + ", not enough for a recharge of Rs. " + amount + ".");
            // The recharge is not passed to any operator here: it succeeds at once, debits the
            // wallet and adds a SUCCESS row to the history.
            a.balance -= amount;
            a.history.add(row(a, "recharge", amount, amount, "Recharge of " + op.getString("key"), "SUCCESS", mobile,
                    op.getString("key")));
            return std(a).put("value1", "Recharge of Rs. " + amount + " to " + mobile + " successful.");
        }
        case "operators/prepaid":
        case "operators/postpaid": {
            JSONArray keys = new JSONArray(), vals = new JSONArray(), ops = data.getJSONArray("operators");
            for (int i = 0; i < ops.length(); i++)
                if (ops.getJSONObject(i).getBoolean(path.substring(10))) {
                    keys.put(ops.getJSONObject(i).getString("key"));
                    vals.put(ops.getJSONObject(i).getString("val"));
                }
            return std(a).put("value1", new JSONObject().put("key", keys).put("val", vals));
        }
        case "operators/number": {
            String kind = "2".equals(p.get("pre_post")) ? "postpaid" : "prepaid";
            JSONArray ops = data.getJSONArray("operators");
            for (int i = 0; i < ops.length(); i++) {
                JSONObject op = ops.getJSONObject(i);
                JSONArray prefixes = op.getJSONArray("prefixes");
                for (int j = 0; j < prefixes.length(); j++)
                    if (op.getBoolean(kind) && mobile != null && mobile.startsWith(prefixes.getString(j))) {
                        JSONArray plans = data.getJSONArray("plans"), list = new JSONArray();
                        for (int k = 0; k < plans.length(); k++)
                            if (plans.getJSONObject(k).getString("op").equals(op.getString("val"))
                                    && plans.getJSONObject(k).getString("type").equals(p.get("plan_type")))
                                list.put(plans.getJSONObject(k));
                        return std(a).put("value1", new JSONObject().put("operator_key", op.getString("key"))
                                .put("operator_val", op.getString("val")).put("plan", list));
                    }
            }
            return std(a).put("value1", new JSONObject().put("msg", "No " + kind + " operator found for " + mobile));
        }
        case "offers":
            return std(a).put("value1", page(data.getJSONArray("offers"), page));
        case "offers/click": {
            JSONArray all = data.getJSONArray("click_offers"), list = new JSONArray();
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("parent").equals(p.get("offer_id")))
                    list.put(all.getJSONObject(i));
            return std(a).put("value1", page(list, page));
        }
        case "history":
            return std(a).put("value1", page(newestFirst(a.history), page));
        case "history/downloads": {
            if (!"1".equals(p.get("section")) && !"2".equals(p.get("section")))
                return null;
            long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject d : a.downloads)
                if (!"1".equals(p.get("section")) || d.getLong("created_at") >= today)
                    list.add(d);
            return std(a).put("value1", page(newestFirst(list), page));
        }
        case "packages/installed":
        case "packages/uninstalled":
            for (String pkg : String.valueOf(p.get("packages")).split(","))
                if (!pkg.trim().isEmpty()) {
                    if (path.endsWith("/installed"))
                        a.packages.add(pkg.trim());
                    else
                        a.packages.remove(pkg.trim());
                }
            return std(a).put("value1", a.packages.size() + " installed packages on record.");
        case "packages":
            return std(a).put("value1", new JSONArray(a.packages));
        case "invite":
        case "invite/label": {
            JSONObject texts = data.getJSONObject(path.equals("invite") ? "invite" : "invite_label");
            String inviteId = "ZV" + a.uid;
            return std(a).put("value1", data.getJSONObject("invite").getString("link") + inviteId)
                    .put("value2", texts.getString("text")).put("value3", texts.getString("share_text"))
                    .put("value4", texts.getString("btn_text")).put("value5", texts.optString("title", null))
                    .put("value6", inviteId);
        }
        case "parse":
            return std(a).put("value1", String.valueOf(a.balance));
        case "event":
            credit(a, p.get("evt_code"), p.get("offer_id"));
            return new JSONObject().put("status", 200);
        case "app/version":
            a.appVersion = p.get("app_version");
            return std(a).put("value1", "App version " + a.appVersion + " saved.");
        case "contest":
        case "contest/current": {
            JSONArray all = contests(p.get("type"), "current");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                JSONArray blocks = new JSONArray(c.getJSONArray("contest").toString());
                for (int j = 0; j < blocks.length(); j++) // the standing: this account's credited installs
                    if (blocks.getJSONObject(j).getJSONArray("title").getString(0).equals("Rank"))
                        blocks.getJSONObject(j).put("val", new JSONArray().put(rank(a)).put(String.valueOf(a.credited.size())));
                if (path.equals("contest") || c.getString("id").equals(p.get("contest_id")))
                    return std(a).put("value1", new JSONObject().put("refresh", c.getBoolean("refresh"))
                            .put("contest_id", c.getString("id")).put("contest", blocks));
            }
            return std(a).put("value1", new JSONObject().put("refresh", false).put("contest_id", "").put("contest", new JSONArray()));
        }
        case "contest/next":
        case "contest/prev": {
            JSONArray shown = page(contests(p.get("type"), path.substring(8)), page), blocks = new JSONArray();
            for (int i = 0; i < shown.length(); i++)
                for (int j = 0; j < shown.getJSONObject(i).getJSONArray("contest").length(); j++)
                    blocks.put(shown.getJSONObject(i).getJSONArray("contest").get(j));
            return std(a).put("value1", new JSONObject().put("contest", blocks));
        }
        case "redeem/count": {
            StringBuilder pack = new StringBuilder();
            for (String offerId : a.credited) {
                JSONObject offer = offer(offerId);
                pack.append(pack.length() == 0 ? "" : ",").append(offer.optString("package_name"));
            }
            return std(a).put("value1", new JSONObject().put("pack", pack.toString()));
        }
        case "bonus/status":
            // The answer is fixed here: every account reads as not participated, whatever it has
            // done.
            return std(a).put("value1", new JSONObject().put("status", "not_participated"));
        case "network":
            a.network = Integer.parseInt(p.get("type"));
            return std(a);
        }
        return null;
    }

    Account create(boolean verified) {
        Account a = new Account();
        a.uid = String.valueOf(1000 + byUid.size());
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        a.verified = verified;
        byUid.put(a.uid, a);
        return a;
    }

    JSONObject signedIn(Account a, boolean newUser) throws JSONException {
        return new JSONObject().put("status", 200).put("message", newUser ? "Welcome to ZenvoVik!" : "Welcome back!")
                .put("value1", a.uid).put("value2", a.token).put("value8", a.verified).put("new_user", newUser)
                .put("value6", "ZV" + a.uid);
    }

    JSONObject std(Account a) throws JSONException {
        return new JSONObject().put("status", 200).put("value8", a.verified).put("value9", a.token);
    }

    // An install (event 1 from a list, 3 from the detail screen) credits the offer's payout once.
    void credit(Account a, String evtCode, String offerId) throws JSONException {
        JSONObject offer = offer(offerId);
        if (offer == null || !("1".equals(evtCode) || "3".equals(evtCode)) || !a.credited.add(offerId))
            return;
        int payout = Integer.parseInt(offer.getString("payout"));
        a.balance += payout;
        String name = Base64.getEncoder().encodeToString(offer.getString("title").getBytes(StandardCharsets.UTF_8));
        a.history.add(row(a, "offer", payout, a.balance, "Installed " + offer.getString("title"), name, "",
                offer.optString("provider", "fyber")));
        a.downloads.add(new JSONObject().put("app_name", name).put("created_at", System.currentTimeMillis() / 1000));
    }

    JSONObject row(Account a, String process, int value, int amount, String msg, String appName, String number,
            String provider) throws JSONException {
        return new JSONObject().put("user_id", a.uid).put("process", process).put("value", String.valueOf(value))
                .put("amount", String.valueOf(amount)).put("msg", msg).put("app_name", appName).put("number", number)
                .put("provider", provider).put("created_at", System.currentTimeMillis() / 1000);
    }

    JSONObject offer(String offerId) throws JSONException {
        for (JSONArray list : new JSONArray[] { data.getJSONArray("offers"), data.getJSONArray("click_offers"),
                data.getJSONObject("fyber").getJSONArray("offers") })
            for (int i = 0; i < list.length(); i++)
                if (list.getJSONObject(i).getString("offer_id").equals(offerId))
                    return list.getJSONObject(i);
        return null;
    }

    // 1 + the accounts with more credited installs; none yet: "-"
    String rank(Account a) {
        int rank = 1;
        for (Account other : byUid.values())
            rank += other.credited.size() > a.credited.size() ? 1 : 0;
        return a.credited.isEmpty() ? "-" : String.valueOf(rank);
    }

    JSONObject operator(String val) throws JSONException {
        JSONArray ops = data.getJSONArray("operators");
        for (int i = 0; i < ops.length(); i++)
            if (ops.getJSONObject(i).getString("val").equals(val))
                return ops.getJSONObject(i);
        return null;
    }

    JSONArray contests(String type, String state) throws JSONException {
        JSONArray all = data.getJSONArray("contests"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("type").equals(type) && all.getJSONObject(i).getString("state").equals(state))
                list.put(all.getJSONObject(i));
        return list;
    }

    static JSONArray newestFirst(List<JSONObject> rows) {
        JSONArray list = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--)
            list.put(rows.get(i));
        return list;
    }

    static JSONArray page(JSONArray all, int page) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.length(), page * PAGE); i++)
            list.put(all.get(i));
        return list;
    }
}
