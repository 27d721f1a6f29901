// Stand-in for the company's REST portal (https://api.portal.example), which can't be had here.
// JDK HttpServer + Gson on a loopback port; state in memory, seeded from stubs/portal/seed.json
// (read from the file system, relative to the project directory).
package br.com.dalrevo.b2news.portal;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class Portal {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String SEED = "stubs/portal/seed.json";

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;
    private Store store;

    public static Portal start(int port) throws IOException {
        Portal p = new Portal();
        p.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        p.pool = Executors.newCachedThreadPool();
        p.server.setExecutor(p.pool);
        p.server.createContext("/", p::handle);
        p.routes();
        p.reset();
        p.server.start();
        return p;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void reset() {
        store = new Store(Paths.get(SEED), url());
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Portal p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(p.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            p.stop();
        }
    }

    // Every call that rest/service declares, plus the pages the app opens in WebViews.
    private void routes() {
        // sign-in and the signed-in user (Auth); pre-login and password-reset run before sign-in
        open("POST oauth", Content::oauth);
        open("POST api/sms-login", Content::smsLogin);
        open("GET saml", Content::saml);
        open("POST api/pre-login", Content::preLogin);
        open("POST api/password-reset", Content::passwordReset);
        on("GET api/user/me", Content::me);
        on("PATCH api/user/me", Content::savePersonalData);
        on("PATCH api/user/me/password", Content::changePassword);
        on("POST api/user/me/(picture|background)", Content::uploadUserImage);
        on("GET api/user/me/menu", Content::menu);
        on("POST api/device", Content::registerDevice);
        on("DELETE api/device/([^/]+)", Content::deleteDevice);
        // company, splash, terms, CMS pages, files
        on("GET api/company/(\\d+)", Content::companyConfig);
        open("GET api/company/(\\d+)/splash", Content::splash);
        open("GET api/company/(\\d+)/splash_image", Content::splashImage);
        on("GET api/terms", Content::termsPage);
        on("POST api/terms/accept", Content::acceptTerms);
        on("GET (?:api/)?page/([\\w-]+)", Content::page);
        open("GET api/file/(\\d+)", Content::file);
        // news
        on("GET api/news", Content::listNews);
        on("GET api/news/(\\d+)", Content::getNews);
        on("GET api/categories", Content::categories);
        on("POST api/news/(\\d+)/like", Content::like);
        on("DELETE api/news/(\\d+)/like", Content::unlike);
        on("GET api/all-search", Content::allSearch);
        // events
        on("GET api/event", Content::listEvents);
        on("GET api/event/(\\d+)", Content::getEvent);
        on("GET api/event/(\\d+)/ics", Content::eventIcs);
        // notifications
        on("GET api/user/me/notifications", Content::notifications);
        on("POST api/notification/unread/read", Content::readAll);
        on("POST api/notification/(\\d+)/read", Content::readOne);
        // forum
        on("GET api/forum/posts", Forum::listPosts);
        on("GET api/forum/posts/(\\d+)", Forum::getPost);
        on("POST api/forum/posts", Forum::createPost);
        on("PATCH api/forum/posts/(\\d+)", Forum::updatePost);
        on("DELETE api/forum/posts/(\\d+)", Forum::removePost);
        on("GET api/forum/post-files", Forum::listFiles);
        on("POST api/forum/post-files/(\\d+)", Forum::uploadFile);
        on("DELETE api/forum/post-files/(\\d+)", Forum::removeFile);
        on("GET api/forum/post-replies", Forum::listReplies);
        on("POST api/forum/post-replies", Forum::createReply);
        on("PATCH api/forum/post-replies/(\\d+)", Forum::updateReply);
        on("DELETE api/forum/post-replies/(\\d+)", Forum::removeReply);
        on("PATCH api/forum/post-likes/(\\d+)", Forum::likeReply);
        // messages to the company
        on("GET api/message", Forum::listMessages);
        on("GET api/message/(\\d+)", Forum::getMessage);
        on("GET api/message-categories", Forum::messageCategories);
        on("POST api/message", Forum::createMessage);
        on("POST api/message/(\\d+)/picture", Forum::uploadMessagePicture);
        on("GET api/message-replies", Forum::listMessageReplies);
        on("POST api/message-reply", Forum::createMessageReply);
        on("PATCH api/message-replies/(\\d+)", Forum::readMessage);
        // chat and users
        on("GET api/user/(\\d+)/chats", Chat::userChats);
        on("GET api/chat/(\\d+)/message", Chat::chatMessages);
        on("POST api/chat/(\\d+)/message", Chat::postMessage);
        on("POST api/chat/(\\d+)/participant", Chat::addParticipants);
        on("DELETE api/chat/(\\d+)/participant/(\\d+)", Chat::removeParticipant);
        on("DELETE api/chat/(\\d+)/message/(\\d+)", Chat::removeMessage);
        on("DELETE api/chat/(\\d+)", Chat::removeChat);
        on("POST api/chat", Chat::createChat);
        on("GET api/user", Chat::users);
        on("GET api/user/(\\d+)", Chat::userDetails);
        on("GET api/locales", Chat::locales);
        // resources
        on("GET api/resources", Chat::listResources);
        on("GET api/resources/(\\d+)", Chat::getResource);
        on("GET api/users/me/resources/reservations", Chat::myReservations);
        on("GET api/resources/(\\d+)/reservation", Chat::reservations);
        on("POST api/resources/(\\d+)/reservation", Chat::reserve);
        on("DELETE api/resources/(\\d+)/reservation/(\\d+)", Chat::cancel);
    }

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    private void on(String route, Handler h) {
        routes.add(new Route(route.split(" ")[0], route.split(" ")[1], false, h));
    }

    private void open(String route, Handler h) {
        routes.add(new Route(route.split(" ")[0], route.split(" ")[1], true, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = dispatch(ex);
        } catch (Fail f) {
            res = Res.error(f.code, f.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            res = Res.error(400, "Requisição inválida: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, "Erro interno: " + e);
        }
        if (res.type != null) {
            ex.getResponseHeaders().set("Content-Type", res.type);
        }
        if (res.body == null) {
            ex.sendResponseHeaders(res.code, -1);
        } else {
            ex.sendResponseHeaders(res.code, res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private Res dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String method = ex.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                Req r = new Req(store, m, query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Integer id = auth == null ? null : store.tokens.get(auth.replaceFirst("^Bearer ", "").trim());
                r.user = id == null ? null : store.user(id);
                if (r.user == null && !route.open) {
                    throw new Fail(401, "Sessão inválida ou expirada; entre novamente.");
                }
                return route.handler.handle(r);
            }
        }
        throw new Fail(pathKnown ? 405 : 404, pathKnown ? "Método não permitido." : "Recurso não encontrado.");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A failed call: answered with the status and a JSON {"detail": message}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    /** One request: path groups, query, body (JSON or multipart) and the signed-in user, if any. */
    static final class Req {
        final Store s;
        final Matcher path;
        final Map<String, String> q;
        final byte[] body;
        final String contentType;
        JsonObject user;

        Req(Store s, Matcher path, Map<String, String> q, byte[] body, String contentType) {
            this.s = s;
            this.path = path;
            this.q = q;
            this.body = body;
            this.contentType = contentType;
        }

        String p(int group) {
            return path.group(group);
        }

        int id(int group) {
            return Integer.parseInt(path.group(group));
        }

        int uid() {
            return user.get("id").getAsInt();
        }

        String q(String key) {
            String v = q.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                throw new Fail(400, "Corpo da requisição vazio.");
            }
            return JsonParser.parseString(text);
        }

        JsonObject obj() {
            return json().getAsJsonObject();
        }

        /** The first file part of a multipart body, whatever its field name ("file", "picture", ...). */
        Part part() {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
            if (!b.find()) {
                throw new Fail(400, "Era esperado um envio multipart.");
            }
            String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + b.group(1);
            for (int at = all.indexOf(sep), next; at >= 0 && (next = all.indexOf(sep, at + sep.length())) > 0; at = next) {
                int headEnd = all.indexOf("\r\n\r\n", at);
                String head = new String(all.substring(at, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                if (file.find()) {
                    return new Part(file.group(1), type.find() ? type.group(1) : "application/octet-stream",
                            Arrays.copyOfRange(body, headEnd + 4, next - 2));
                }
            }
            throw new Fail(400, "Nenhum arquivo enviado.");
        }
    }

    static final class Part {
        final String filename, type;
        final byte[] data;

        Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    static final class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res json(int code, JsonElement e) {
            return new Res(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Res ok(JsonElement e) {
            return json(200, e);
        }

        static Res created(JsonElement e) {
            return json(201, e);
        }

        static Res none() {
            return new Res(204, null, null);
        }

        static Res error(int code, String detail) {
            return json(code, Store.o("detail", detail));
        }

        static Res html(int code, String title, String body) {
            return new Res(code, "text/html; charset=utf-8", ("<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title>"
                    + "<style>body{font-family:sans-serif;margin:16px;color:#333}</style></head><body><h1>" + title + "</h1>"
                    + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }
}
