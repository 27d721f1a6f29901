// Stand-in for the company's REST portal (https://api.portal.example), which can't be had here.
// Sign-in, the user, company, menu, splash, terms and CMS pages, files, news, events, notifications.
package br.com.dalrevo.b2news.portal;

import static br.com.dalrevo.b2news.portal.Store.*;

import br.com.dalrevo.b2news.portal.Portal.*;
import com.google.gson.*;

import java.nio.charset.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.stream.*;

final class Content {
    static final int PAGE_SIZE = 5;

    // -- sign-in

    static Res oauth(Req r) {
        JsonObject b = r.obj();
        String grant = str(b, "grant_type");
        if ("password".equals(grant)) {
            return signIn(r, r.s.userByLogin(str(b, "username")), str(b, "password"), "Usuário ou senha inválidos.");
        }
        if ("refresh_token".equals(grant)) {
            Integer id = r.s.refreshTokens.remove(String.valueOf(str(b, "refresh_token")));
            return id == null ? denied("Token de renovação inválido ou já usado.") : Res.ok(r.s.signIn(r.s.user(id)));
        }
        return Res.json(400, o("error", "unsupported_grant_type", "error_description", "Tipo de concessão não suportado: " + grant));
    }

    private static Res signIn(Req r, JsonObject u, String password, String refusal) {
        return u == null || !str(u, "password").equals(password) ? denied(refusal) : Res.ok(r.s.signIn(u));
    }

    private static Res denied(String description) {
        return Res.json(401, o("error", "invalid_grant", "error_description", description));
    }

    static Res smsLogin(Req r) {
        JsonObject b = r.obj();
        String phone = String.valueOf(str(b, "phone")).replaceAll("\\D", "");
        return r.s.all("users").stream().filter(u -> !phone.isEmpty() && str(u, "phone").replaceAll("\\D", "").endsWith(phone))
                .findFirst().map(u -> str(u, "smsCode").equals(str(b, "code")) ? Res.ok(r.s.signIn(u)) : denied("Código SMS inválido."))
                .orElse(denied("Telefone não cadastrado."));
    }

    /** The identity provider's return address, reduced to a stand-in: saml?username=..&password=.. */
    static Res saml(Req r) {
        return signIn(r, r.s.userByLogin(r.q("username")), r.q("password"), "Autenticação SAML recusada.");
    }

    static Res preLogin(Req r) {
        JsonObject u = r.s.userByLogin(str(r.obj(), "username"));
        if (u == null) throw new Fail(404, "Usuário não encontrado.");
        return Res.ok(pick(u, "method", "username"));
    }

    static Res passwordReset(Req r) {
        JsonObject b = r.obj();
        if (r.s.all("users").stream().noneMatch(u -> str(u, "email").equalsIgnoreCase(String.valueOf(str(b, "email")).trim())))
            throw new Fail(404, "Nenhum usuário com este e-mail.");
        return Res.ok(b);
    }

    // -- the signed-in user

    static Res me(Req r) {
        return Res.ok(r.s.userJson(r.user));
    }

    static Res savePersonalData(Req r) {
        Store.merge(r.user, pick(r.obj(), "phone", "bio"));
        return Res.ok(r.s.userJson(r.user));
    }

    static Res changePassword(Req r) {
        JsonObject b = r.obj();
        String next = str(b, "newPassword");
        if (!str(r.user, "password").equals(str(b, "password"))) throw new Fail(400, "A senha atual não confere.");
        if (next == null || next.length() < 6) throw new Fail(400, "A nova senha deve ter pelo menos 6 caracteres.");
        r.user.addProperty("password", next);
        return Res.none();
    }

    static Res uploadUserImage(Req r) {
        int file = r.s.saveFile(r.part(), 0);
        r.user.addProperty(r.p(1).equals("picture") ? "pictureId" : "backgroundId", file);
        return Res.created(o("fileId", file));
    }

    static Res registerDevice(Req r) {
        JsonObject d = pick(r.obj(), "identifier", "token", "platform");
        if (!d.has("identifier")) throw new Fail(400, "Identificador do aparelho ausente.");
        r.s.all("devices").removeIf(x -> str(d, "identifier").equals(str(x, "identifier")));
        r.s.insert("devices", d.deepCopy()).add("user", r.user.get("id"));
        return Res.ok(d);
    }

    static Res deleteDevice(Req r) {
        if (!r.s.all("devices").removeIf(x -> i(x, "user") == r.uid() && r.p(1).equals(str(x, "identifier"))))
            throw new Fail(404, "Aparelho não registrado.");
        return Res.none();
    }

    /** NavigationData: every flag and caption, the menus with their pages, news and forum categories. */
    static Res menu(Req r) {
        JsonArray menus = r.s.all("menus").stream().map(m -> {
            JsonArray pages = new JsonArray();
            m.getAsJsonArray("pages").forEach(id -> pages.add(pick(r.s.find("pages", id.getAsInt(), "Página não encontrada."),
                    "id", "title", "slug", "displayOrder")));
            return Store.merge(m.deepCopy(), o("pages", pages));
        }).collect(toArray());
        return Res.ok(Store.merge(r.s.navigation.deepCopy(), o("menus", menus, "categories", list(r.s.all("newsCategories")),
                "forums", list(r.s.all("forumCategories")), "backgroundImageUrl", r.s.fileUrl(i(r.s.company, "menuBackgroundFileId")))));
    }

    // -- company, splash, terms, pages, files

    private static JsonObject company(Req r) {
        if (r.id(1) != i(r.s.company, "id")) throw new Fail(404, "Empresa não encontrada.");
        return r.s.company;
    }

    static Res companyConfig(Req r) {
        return Res.ok(pick(company(r), "id", "appearance"));
    }

    static Res splash(Req r) {
        return Res.ok(company(r).get("splash"));
    }

    static Res splashImage(Req r) {
        Store.StoredFile f = r.s.files.get(i(company(r).getAsJsonObject("splash"), "imageFileId"));
        return new Res(200, f.type, f.data);
    }

    static Res termsPage(Req r) {
        String at = str(r.user, "termsAcceptedAt");
        String state = !r.user.get("termsAccepted").getAsBoolean() ? "Para continuar usando o aplicativo, aceite os termos abaixo."
                : "Você aceitou estes termos" + (at == null ? "." : " em " + Store.time(at).format(DateTimeFormatter.ofPattern("dd/MM/yyyy 'às' HH:mm")) + ".");
        return Res.html(200, "Termos de uso", "<p><em>" + state + "</em></p>" + str(r.s.company, "terms"));
    }

    static Res acceptTerms(Req r) {
        r.user.addProperty("termsAccepted", true);
        r.user.addProperty("termsAcceptedAt", Store.now());
        return Res.none();
    }

    static Res page(Req r) {
        return r.s.all("pages").stream().filter(p -> str(p, "slug").equals(r.p(1))).findFirst()
                .map(p -> Res.html(200, str(p, "title"), str(p, "html")))
                .orElse(Res.html(404, "Página não encontrada", "<p>Não há página com o endereço \"" + r.p(1) + "\".</p>"));
    }

    static Res file(Req r) {
        Store.StoredFile f = r.s.files.get(r.id(1));
        if (f == null) throw new Fail(404, "Arquivo não encontrado.");
        return new Res(200, f.type, f.data);
    }

    // -- news

    static JsonObject newsJson(Store s, JsonObject n, int uid) {
        JsonObject cat = s.find("newsCategories", i(n, "category"), "Categoria não encontrada.");
        JsonArray views = n.getAsJsonArray("views"), likes = n.getAsJsonArray("likes");
        return Store.merge(pick(n, "id", "photoFileId", "title", "description", "publishDate", "slider", "commentsCount",
                "likesEnabled", "viewsEnabled", "shareEnabled", "commentsEnabled"), o("category", str(cat, "name"),
                "color", str(cat, "color"), "shareUrl", s.base + "/news/" + i(n, "id"), "seen", Store.has(views, uid) ? 1 : 0,
                "viewsCount", views.size(), "likesCount", likes.size(), "liked", Store.has(likes, uid)));
    }

    private static Stream<JsonObject> newest(Store s) {
        return s.all("news").stream().sorted(Comparator.comparing((JsonObject n) -> str(n, "publishDate")).reversed());
    }

    static Res listNews(Req r) {
        String search = r.q("search"), cat = r.q("category_id");
        if (search != null) {
            return Res.ok(items(newest(r.s).filter(n -> matches(search, str(n, "title"), str(n, "description")))
                    .map(n -> newsJson(r.s, n, r.uid())).collect(toArray())));
        }
        List<JsonObject> found = newest(r.s).filter(n -> cat == null || str(n, "category").equals(cat)).collect(Collectors.toList());
        int page = Math.max(1, r.q("page") == null ? 1 : Integer.parseInt(r.q("page")));
        JsonArray list = found.stream().skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE).map(n -> newsJson(r.s, n, r.uid())).collect(toArray());
        return Res.ok(Store.merge(embedded(list), o("page", page, "page_count", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE),
                "page_size", PAGE_SIZE, "total_items", found.size())));
    }

    static Res getNews(Req r) {
        JsonObject n = r.s.find("news", r.id(1), "Notícia não encontrada.");
        if (!Store.has(n.getAsJsonArray("views"), r.uid())) n.getAsJsonArray("views").add(r.uid());
        return Res.ok(newsJson(r.s, n, r.uid()));
    }

    static Res categories(Req r) {
        return Res.ok(items(list(r.s.all("newsCategories"))));
    }

    static Res like(Req r) {
        JsonObject n = r.s.find("news", r.id(1), "Notícia não encontrada.");
        if (!Store.has(n.getAsJsonArray("likes"), r.uid())) n.getAsJsonArray("likes").add(r.uid());
        return Res.created(o("news_id", i(n, "id"), "user_id", r.uid(), "likesCount", n.getAsJsonArray("likes").size()));
    }

    static Res unlike(Req r) {
        JsonObject n = r.s.find("news", r.id(1), "Notícia não encontrada.");
        if (!n.getAsJsonArray("likes").remove(new JsonPrimitive(r.uid()))) throw new Fail(404, "Você não curtiu esta notícia.");
        return Res.none();
    }

    /** News, events and forum posts whose text holds the query, as NotificationSearch-like entries. */
    static Res allSearch(Req r) {
        String q = String.valueOf(r.q("search"));
        return Res.ok(embedded(Stream.of(
                newest(r.s).filter(n -> matches(q, str(n, "title"), str(n, "description"))).map(n -> hit("news", str(n, "title"), "news_id", n)),
                r.s.all("events").stream().filter(e -> matches(q, str(e, "title"), str(e, "description"))).map(e -> hit("event", str(e, "title"), "eventId", e)),
                r.s.all("posts").stream().filter(p -> matches(q, str(p, "topic"), str(p, "content"))).map(p -> hit("post", str(p, "topic"), "postId", p))
        ).flatMap(x -> x).collect(toArray())));
    }

    private static JsonObject hit(String type, String title, String key, JsonObject target) {
        return o("name", title, "type", type, "description", o("title", title, key, str(target, "id")));
    }

    static boolean matches(String query, String... texts) {
        return Stream.of(texts).anyMatch(t -> t != null && t.replaceAll("<[^>]*>", "").toLowerCase().contains(query.trim().toLowerCase()));
    }

    // -- events

    private static LocalDate day(String text, String name) {
        try {
            return LocalDate.parse(String.valueOf(text).replace('/', '-'));
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Data inválida em " + name + ": " + text);
        }
    }

    private static JsonObject eventJson(Store s, JsonObject e) {
        return Store.merge(e.deepCopy(), o("icsUrl", s.base + "/api/event/" + i(e, "id") + "/ics"));
    }

    static Res listEvents(Req r) {
        LocalDateTime from = day(r.q("start_date"), "start_date").atStartOfDay(), to = day(r.q("finish_date"), "finish_date").plusDays(1).atStartOfDay();
        return Res.ok(embedded(r.s.all("events").stream()
                .filter(e -> Store.time(str(e, "startDate")).isBefore(to) && !Store.time(str(e, "finishDate")).isBefore(from))
                .sorted(Comparator.comparing(e -> str(e, "startDate"))).map(e -> eventJson(r.s, e)).collect(toArray())));
    }

    static Res getEvent(Req r) {
        return Res.ok(eventJson(r.s, r.s.find("events", r.id(1), "Evento não encontrado.")));
    }

    static Res eventIcs(Req r) {
        JsonObject e = r.s.find("events", r.id(1), "Evento não encontrado.");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
        String text = String.join("\r\n", "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//B2News//Portal//PT", "BEGIN:VEVENT",
                "UID:event-" + i(e, "id") + "@portal", "DTSTAMP:" + LocalDateTime.now().format(f),
                "DTSTART:" + Store.time(str(e, "startDate")).format(f), "DTEND:" + Store.time(str(e, "finishDate")).format(f),
                "SUMMARY:" + str(e, "title"), "LOCATION:" + str(e, "location"),
                "DESCRIPTION:" + str(e, "description").replaceAll("<[^>]*>", ""), "END:VEVENT", "END:VCALENDAR", "");
        return new Res(200, "text/calendar; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // -- notifications

    private static JsonObject notificationJson(JsonObject n) {
        return Store.merge(o("notificationuser_id", i(n, "id")), pick(n, "name", "type", "date", "description", "read_date"));
    }

    /** The user's notifications, newest first; readDate marks the unread ones read. */
    private static Res notifications(Req r, String readDate) {
        if (readDate != null) {
            r.s.where("notifications", "user", r.uid()).filter(n -> !n.has("read_date")).forEach(n -> n.addProperty("read_date", readDate));
        }
        return Res.ok(embedded(r.s.where("notifications", "user", r.uid())
                .sorted(Comparator.comparing((JsonObject n) -> str(n, "date")).thenComparing(n -> i(n, "id")).reversed())
                .map(Content::notificationJson).collect(toArray())));
    }

    static Res notifications(Req r) {
        return notifications(r, null);
    }

    static Res readAll(Req r) {
        return notifications(r, Store.now());
    }

    static Res readOne(Req r) {
        JsonObject n = r.s.where("notifications", "user", r.uid()).filter(x -> i(x, "id") == r.id(1)).findFirst()
                .orElseThrow(() -> new Fail(404, "Notificação não encontrada."));
        if (!n.has("read_date")) n.addProperty("read_date", Store.now());
        return Res.ok(notificationJson(n));
    }

    static JsonArray list(List<JsonObject> rows) {
        return rows.stream().map(JsonObject::deepCopy).collect(toArray());
    }
}
