/*
 * Stand-in for the account server that the account SDK (com.obtatec.account.sdk.core) talks to,
 * which cannot be had here. Plain HTTP on 127.0.0.1, port chosen at start; start() sets the system
 * property account.server that AccountConstants.URL is built from (call it before the SDK first
 * uses AccountConstants). Accounts live in memory. Every endpoint takes a POST with a JSON body and
 * answers {"r":0,...} or {"r":code}:
 *   /login      {a,tn,p,vid,vty,vc}: wrong number or password 1011; from the third wrong try on
 *               (and again after each wrong one) also vmt and vty, and from then on a code from
 *               /gvc is needed (vid and vc; missing, wrong or used 1012 with vmt). Success:
 *               u, pk, tn, na, pid (the player of app a).
 *   /autologin  {a,u,pk}: as /login's success, or 1011.      /token {a,u,pk}: token {tk,a}, or 1011.
 *   /gvc        {vty}: vid and vda, a Base64 PNG showing a four-digit code (one use).
 *   /onekey     {code}: the result of the registration whose SMS carried that code: 1102 while the
 *               SMS has not arrived, then tn, p, u, pk for a new account, 1100 with u and pk when
 *               the number has one, 1103 when the SMS came without a number.
 *   /profile    {u,pk,key,value,fim,...}: stores the fields on the account, or 1011.
 *   /portrait   raw PNG body, Content-Type image/png, Content-Disposition inline;md5=<MD5 of the
 *               body>, Authorization: MAC checked with the account's pk; 1011 for a bad MAC, 1118
 *               for a body that is no PNG or does not match its md5.
 * Beyond start() and addAccount(tn, password) it offers:
 *   deliverSms(from, text)  the gateway receiving a registration SMS from number "from";
 *   lastGvcCode()           the code shown in the last /gvc picture.
 */
package cc.qmmx.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AccountServer {
    private static final int WRONG_TRIES_BEFORE_CODE = 3;
    // 3x5 pixel digits, row by row.
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final Map<String, String> GVC_CODES = new HashMap<String, String>();
    private static final Map<String, JsonObject> ONE_KEY_RESULTS = new HashMap<String, JsonObject>();
    private static String sAddress;
    private static String sLastGvcCode;

    private static class Account {
        String u, tn, password, pk;
        int wrongTries;
        Map<String, String> profile = new HashMap<String, String>();
        byte[] portrait;
    }

    public static synchronized String start() {
        if (sAddress == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                server.start();
                sAddress = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("account.server", sAddress);
        }
        return sAddress;
    }

    public static synchronized String addAccount(String tn, String password) {
        Account account = new Account();
        account.u = "U" + (ACCOUNTS.size() + 1);
        account.tn = tn;
        account.password = password;
        account.pk = randomHex(8);
        ACCOUNTS.put(account.u, account);
        return account.u;
    }

    public static synchronized void deliverSms(String from, String text) {
        Account account = byTn(from);
        JsonObject reply;
        if (from == null || from.isEmpty()) {
            reply = result(1103);
        } else if (account != null) {
            reply = result(1100);
            reply.addProperty("u", account.u);
            reply.addProperty("pk", account.pk);
        } else {
            account = ACCOUNTS.get(addAccount(from, randomHex(4)));
            reply = result(0);
            reply.addProperty("tn", account.tn);
            reply.addProperty("p", account.password);
            reply.addProperty("u", account.u);
            reply.addProperty("pk", account.pk);
        }
        ONE_KEY_RESULTS.put(text, reply);
    }

    public static synchronized String lastGvcCode() {
        return sLastGvcCode;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        JsonObject reply;
        try {
            synchronized (AccountServer.class) {
                reply = answer(exchange, body.toByteArray());
            }
        } catch (Exception e) {
            reply = null;
        }
        byte[] text = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 400 : 200, text.length == 0 ? -1 : text.length);
        OutputStream out = exchange.getResponseBody();
        out.write(text);
        out.close();
    }

    private static JsonObject answer(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/portrait")) {
            return portrait(exchange, body);
        }
        JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Account account = ACCOUNTS.get(str(req, "u"));
        boolean known = account != null && account.pk.equals(str(req, "pk"));
        if (path.equals("/login")) {
            return login(req);
        } else if (path.equals("/autologin")) {
            return known ? loginReply(account, str(req, "a")) : result(1011);
        } else if (path.equals("/token")) {
            if (!known) {
                return result(1011);
            }
            JsonObject token = new JsonObject();
            token.addProperty("tk", randomHex(16));
            token.addProperty("a", str(req, "a"));
            JsonObject reply = result(0);
            reply.add("token", token);
            return reply;
        } else if (path.equals("/gvc")) {
            return gvc();
        } else if (path.equals("/onekey")) {
            JsonObject reply = ONE_KEY_RESULTS.get(str(req, "code"));
            return reply != null ? reply : result(1102);
        } else if (path.equals("/profile")) {
            if (!known) {
                return result(1011);
            }
            for (Map.Entry<String, JsonElement> field : req.entrySet()) {
                account.profile.put(field.getKey(), field.getValue().getAsString());
            }
            account.profile.put(str(req, "key"), str(req, "value"));
            return result(0);
        }
        return null;
    }

    private static JsonObject login(JsonObject req) {
        Account account = byTn(str(req, "tn"));
        if (account != null && account.wrongTries >= WRONG_TRIES_BEFORE_CODE) {
            String vid = str(req, "vid");
            String code = vid == null ? null : GVC_CODES.remove(vid);
            if (code == null || !code.equals(str(req, "vc"))) {
                return askForCode(result(1012));
            }
        }
        if (account == null || !account.password.equals(str(req, "p"))) {
            JsonObject reply = result(1011);
            if (account != null && ++account.wrongTries >= WRONG_TRIES_BEFORE_CODE) {
                askForCode(reply);
            }
            return reply;
        }
        account.wrongTries = 0;
        return loginReply(account, str(req, "a"));
    }

    private static JsonObject askForCode(JsonObject reply) {
        reply.addProperty("vmt", 1);
        reply.addProperty("vty", "vtext");
        return reply;
    }

    private static JsonObject loginReply(Account account, String a) {
        JsonObject reply = result(0);
        reply.addProperty("u", account.u);
        reply.addProperty("pk", account.pk);
        reply.addProperty("tn", account.tn);
        reply.addProperty("na", account.tn);
        reply.addProperty("pid", account.u + "-" + a);
        return reply;
    }

    private static JsonObject gvc() throws IOException {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int pixel = 0;
                int digit = x / scale / 4;
                int column = x / scale % 4 - 1;
                int row = y / scale - 1;
                if (digit < code.length() && column >= 0 && row >= 0 && row < 5) {
                    pixel = DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + column) - '0';
                }
                image.setRGB(x, y, pixel == 1 ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String vid = randomHex(8);
        GVC_CODES.put(vid, code);
        sLastGvcCode = code;
        JsonObject reply = result(0);
        reply.addProperty("vid", vid);
        reply.addProperty("vda", Base64.getEncoder().encodeToString(png.toByteArray()));
        return reply;
    }

    private static JsonObject portrait(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, String> mac = new HashMap<String, String>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
        while (matcher.find()) {
            mac.put(matcher.group(1), matcher.group(2));
        }
        Account account = ACCOUNTS.get(mac.get("id"));
        if (account == null) {
            return result(1011);
        }
        String text = mac.get("ts") + "\n" + mac.get("nonce") + "\nPOST\n" + exchange.getRequestURI().getPath()
                + "\n127.0.0.1\n" + exchange.getLocalAddress().getPort() + "\n\n";
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(account.pk.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        if (!Base64.getEncoder().encodeToString(hmac.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                .equals(mac.get("mac"))) {
            return result(1011);
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02X", b));
        }
        boolean png = body.length > 8 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G';
        if (!png || !"image/png".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
                || !("inline;md5=" + md5).equals(exchange.getRequestHeaders().getFirst("Content-Disposition"))) {
            return result(1118);
        }
        account.portrait = body;
        return result(0);
    }

    private static Account byTn(String tn) {
        for (Account account : ACCOUNTS.values()) {
            if (account.tn.equals(tn)) {
                return account;
            }
        }
        return null;
    }

    private static String str(JsonObject req, String name) {
        JsonElement value = req.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject result(int r) {
        JsonObject reply = new JsonObject();
        reply.addProperty("r", r);
        return reply;
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
