// Stand-in for the company's REST portal (https://api.portal.example), which can't be had here.
// The in-memory store: tables of JSON objects loaded from seed.json, files, tokens; JSON helpers.
package br.com.dalrevo.b2news.portal;

import com.google.gson.*;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.*;

final class Store {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // Seed dates: "d-3 09:30" is three days ago at 09:30, "m12 14:00" the 12th of the current month.
    private static final Pattern SEED_DATE = Pattern.compile("([dm])(-?\\d+) (\\d\\d:\\d\\d)");

    static final class StoredFile {
        final String name, type;
        final byte[] data;
        final int post;

        StoredFile(String name, String type, byte[] data, int post) {
            this.name = name;
            this.type = type;
            this.data = data;
            this.post = post;
        }
    }

    final String base;
    final JsonObject company, navigation;
    final Map<Integer, StoredFile> files = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();

    Store(Path seed, String base) {
        this.base = base;
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("seed not found: " + seed.toAbsolutePath(), e);
        }
        root.remove("_about");
        resolveDates(root, LocalDate.now());
        company = root.remove("company").getAsJsonObject();
        navigation = root.remove("navigation").getAsJsonObject();
        for (JsonElement e : root.remove("images").getAsJsonArray()) {
            JsonObject img = e.getAsJsonObject();
            files.put(i(img, "id"), new StoredFile(str(img, "name"), "image/png", png(i(img, "w"), i(img, "h"), str(img, "color")),
                    img.has("post") ? i(img, "post") : 0));
        }
        root.keySet().forEach(t -> tables.put(t, rows(root.getAsJsonArray(t))));
        // Each seeded notification goes to its "users" (everyone when absent), with its own id and read mark.
        List<JsonObject> seeded = tables.put("notifications", new ArrayList<>());
        for (JsonObject n : seeded) {
            JsonArray to = (JsonArray) n.remove("users");
            all("users").stream().filter(u -> to == null || has(to, i(u, "id")))
                    .forEach(u -> insert("notifications", n.deepCopy()).add("user", u.get("id")));
        }
    }

    private static List<JsonObject> rows(JsonArray a) {
        List<JsonObject> rows = new ArrayList<>();
        a.forEach(e -> rows.add(e.getAsJsonObject()));
        return rows;
    }

    private static void resolveDates(JsonElement e, LocalDate today) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int k = 0; k < a.size(); k++) {
                a.set(k, seedDate(a.get(k), today));
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            new ArrayList<>(o.keySet()).forEach(k -> o.add(k, seedDate(o.get(k), today)));
        }
    }

    private static JsonElement seedDate(JsonElement e, LocalDate today) {
        Matcher m = SEED_DATE.matcher(e.isJsonPrimitive() ? e.getAsString() : "");
        if (!m.matches()) {
            resolveDates(e, today);
            return e;
        }
        int n = Integer.parseInt(m.group(2));
        LocalDate day = m.group(1).equals("d") ? today.plusDays(n) : today.withDayOfMonth(Math.min(n, today.lengthOfMonth()));
        return new JsonPrimitive(day + " " + m.group(3) + ":00");
    }

    private static final Map<String, byte[]> DRAWN = new HashMap<>();

    /** A picture drawn here (once per size and colour): the colour as a gradient with a light disc in the middle. */
    static synchronized byte[] png(int w, int h, String color) {
        return DRAWN.computeIfAbsent(w + "x" + h + color, k -> draw(w, h, color));
    }

    private static byte[] draw(int w, int h, String color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.decode(color);
        g.setPaint(new GradientPaint(0, 0, c.brighter(), w, h, c.darker()));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 150));
        int d = Math.min(w, h) / 2;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // -- tables

    List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    Stream<JsonObject> where(String table, String key, int value) {
        return all(table).stream().filter(o -> i(o, key) == value);
    }

    JsonObject find(String table, int id, String missing) {
        return where(table, "id", id).findFirst().orElseThrow(() -> new Portal.Fail(404, missing));
    }

    JsonObject insert(String table, JsonObject o) {
        o.addProperty("id", all(table).stream().mapToInt(r -> i(r, "id")).max().orElse(0) + 1);
        all(table).add(o);
        return o;
    }

    String fileUrl(int id) {
        return id == 0 ? null : base + "/api/file/" + id;
    }

    int saveFile(Portal.Part part, int post) {
        int id = files.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        files.put(id, new StoredFile(part.filename, part.type, part.data, post));
        return id;
    }

    // -- users, tokens and notifications

    JsonObject user(int id) {
        return find("users", id, "Usuário não encontrado.");
    }

    JsonObject userByLogin(String username) {
        return all("users").stream().filter(u -> str(u, "username").equalsIgnoreCase(String.valueOf(username).trim()))
                .findFirst().orElse(null);
    }

    /** The OAuth2 answer (AuthResponse) with a fresh pair of tokens. */
    JsonObject signIn(JsonObject u) {
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, i(u, "id"));
        refreshTokens.put(refresh, i(u, "id"));
        return o("access_token", access, "token_type", "Bearer", "expires_in", 86400, "refresh_token", refresh);
    }

    String name(int userId) {
        return str(user(userId), "name");
    }

    String photo(int userId) {
        return fileUrl(i(user(userId), "pictureId"));
    }

    void notify(int userId, String name, String type, String key, Object target) {
        insert("notifications", o("user", userId, "name", name, "type", type, "date", now(),
                "description", o("title", name, key, String.valueOf(target))));
    }

    /** User as the app's User model reads it: company fields, feature flags, unread count. */
    JsonObject userJson(JsonObject u) {
        JsonObject o = pick(u, "id", "name", "username", "email", "phone", "bio", "pictureId", "birthDate", "admissionDate",
                "localeId", "localeCode", "isVisitor");
        merge(o, pick(navigation, "messageEnabled", "messageCaption", "messageDescription", "messageExtraEnabled",
                "messageExtraCaption", "chatEnabled", "searchEnabled", "termsEnabled", "birthdayMessageEnabled",
                "admissionMessageEnabled", "localesEnabled"));
        return merge(o, o("companyId", str(company, "id"), "companyName", str(company, "name"), "companyColor",
                str(company, "color"), "companySlug", str(company, "slug"), "companyLogoId", i(company, "logoFileId"),
                "shouldAcceptTerms", !u.get("termsAccepted").getAsBoolean(),
                "unread_count", where("notifications", "user", i(u, "id")).filter(n -> !n.has("read_date")).count(),
                "userPhotoUrl", fileUrl(i(u, "pictureId")), "userBackgroundUrl", u.has("backgroundId") ? fileUrl(i(u, "backgroundId")) : null));
    }

    // -- JSON helpers

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    static LocalDateTime time(String text) {
        return LocalDateTime.parse(text, TS);
    }

    static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean has(JsonArray ids, int id) {
        return ids.contains(new JsonPrimitive(id));
    }

    /** Adds or removes id; true when it is in the array afterwards. */
    static boolean toggle(JsonArray ids, int id) {
        if (ids.remove(new JsonPrimitive(id))) {
            return false;
        }
        ids.add(id);
        return true;
    }

    /** An object from key, value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v != null) {
                o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                        ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                        : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k));
            }
        }
        return o;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    static Collector<JsonElement, JsonArray, JsonArray> toArray() {
        return Collector.of(JsonArray::new, JsonArray::add, (a, b) -> {
            a.addAll(b);
            return a;
        });
    }

    /** The HAL envelope the app's list models read: {"_embedded": {"list": [...]}}. */
    static JsonObject embedded(JsonArray list) {
        return o("_embedded", o("list", list));
    }

    /** The app's Collection model: {"items": [...]}. */
    static JsonObject items(JsonArray list) {
        return o("items", list);
    }
}
