// Stand-in for the company's REST portal (https://api.portal.example), which can't be had here.
// Chats with participants and messages, the user directory, and resources with their reservations.
package br.com.dalrevo.b2news.portal;

import static br.com.dalrevo.b2news.portal.Store.*;

import br.com.dalrevo.b2news.portal.Portal.*;
import com.google.gson.*;

import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.stream.*;

final class Chat {

    // -- chats

    /** The chat, when the signed-in user takes part in it. */
    private static JsonObject chat(Req r) {
        return r.s.where("chats", "id", r.id(1)).filter(c -> has(c.getAsJsonArray("participants"), r.uid())).findFirst()
                .orElseThrow(() -> new Fail(404, "Conversa não encontrada."));
    }

    private static List<JsonObject> messagesOf(Store s, JsonObject c) {
        return s.where("chatMessages", "chat", i(c, "id")).sorted(Comparator.comparing((JsonObject m) -> str(m, "created_at"))
                .thenComparing(m -> i(m, "id"))).collect(Collectors.toList());
    }

    private static JsonObject messageJson(Store s, JsonObject m) {
        return o("id", i(m, "id"), "user_id", i(m, "author"), "user_name", s.name(i(m, "author")), "message", str(m, "text"),
                "created_at", str(m, "created_at"));
    }

    private static String lastActivity(Store s, JsonObject c) {
        List<JsonObject> messages = messagesOf(s, c);
        return messages.isEmpty() ? str(c, "created_at") : str(messages.get(messages.size() - 1), "created_at");
    }

    /** A direct chat is titled with the other person's name, as each side sees it. */
    private static JsonObject chatJson(Store s, JsonObject c, int uid) {
        List<JsonObject> messages = messagesOf(s, c);
        JsonArray people = new JsonArray();
        String title = str(c, "title");
        for (JsonElement p : c.getAsJsonArray("participants")) {
            people.add(o("id", p.getAsInt(), "name", s.name(p.getAsInt())));
            title = "D".equals(str(c, "type")) && p.getAsInt() != uid ? s.name(p.getAsInt()) : title;
        }
        return o("id", i(c, "id"), "title", title, "type", str(c, "type"), "participants", people,
                "last_message", messages.isEmpty() ? null : messageJson(s, messages.get(messages.size() - 1)));
    }

    /** ChatsResponse: the user's chats, the most recently active first. */
    private static JsonObject chatsOf(Store s, int uid) {
        return o("chats", s.all("chats").stream().filter(c -> has(c.getAsJsonArray("participants"), uid))
                .sorted(Comparator.comparing((JsonObject c) -> lastActivity(s, c)).reversed()).map(c -> chatJson(s, c, uid)).collect(toArray()));
    }

    static Res userChats(Req r) {
        if (r.id(1) != r.uid()) throw new Fail(403, "Você só pode ver as suas conversas.");
        return Res.ok(chatsOf(r.s, r.uid()));
    }

    static Res chatMessages(Req r) {
        return Res.ok(o("messages", messagesOf(r.s, chat(r)).stream().map(m -> messageJson(r.s, m)).collect(toArray())));
    }

    static Res postMessage(Req r) {
        JsonObject c = chat(r);
        String text = str(r.obj(), "message");
        if (text == null || text.trim().isEmpty()) throw new Fail(400, "Escreva a mensagem.");
        r.s.insert("chatMessages", o("chat", i(c, "id"), "author", r.uid(), "text", text, "created_at", Store.now()));
        return Res.created(chatsOf(r.s, r.uid()));
    }

    static Res addParticipants(Req r) {
        JsonObject c = chat(r);
        if (!"G".equals(str(c, "type"))) throw new Fail(400, "Só é possível adicionar pessoas a grupos.");
        JsonArray added = new JsonArray(), already = new JsonArray(), people = c.getAsJsonArray("participants");
        for (JsonElement id : r.json().getAsJsonArray()) {
            JsonObject p = o("id", id.getAsInt(), "name", r.s.name(id.getAsInt()));
            (has(people, id.getAsInt()) ? already : added).add(p);
            if (!has(people, id.getAsInt())) people.add(id.getAsInt());
        }
        return Res.ok(o("added_participants", added, "already_participate", already));
    }

    static Res removeParticipant(Req r) {
        JsonObject c = chat(r);
        if (!c.getAsJsonArray("participants").remove(new JsonPrimitive(r.id(2))))
            throw new Fail(404, "Esta pessoa não participa da conversa.");
        dropIfEmpty(r.s, c);
        return Res.ok(chatJson(r.s, c, r.uid()));
    }

    static Res removeMessage(Req r) {
        JsonObject m = messagesOf(r.s, chat(r)).stream().filter(x -> i(x, "id") == r.id(2)).findFirst()
                .orElseThrow(() -> new Fail(404, "Mensagem não encontrada."));
        if (i(m, "author") != r.uid()) throw new Fail(403, "Só quem enviou pode apagar a mensagem.");
        r.s.all("chatMessages").remove(m);
        return Res.ok(o("deleted", i(m, "id")));
    }

    /** The user leaves the chat; the chat goes away with its last participant. */
    static Res removeChat(Req r) {
        JsonObject c = chat(r);
        c.getAsJsonArray("participants").remove(new JsonPrimitive(r.uid()));
        dropIfEmpty(r.s, c);
        return Res.ok(o("deleted", i(c, "id")));
    }

    private static void dropIfEmpty(Store s, JsonObject c) {
        if (c.getAsJsonArray("participants").size() == 0) {
            s.all("chats").remove(c);
            s.all("chatMessages").removeIf(m -> i(m, "chat") == i(c, "id"));
        }
    }

    /** CreateChatResponse. The signed-in user joins; a direct chat with someone already talked to gives that chat back. */
    static Res createChat(Req r) {
        JsonObject b = r.obj();
        boolean group = "G".equals(str(b, "type"));
        JsonArray people = new JsonArray();
        people.add(r.uid());
        if (b.has("participants")) {
            for (JsonElement id : b.getAsJsonArray("participants")) {
                if (r.s.user(id.getAsInt()) != null && !has(people, id.getAsInt())) people.add(id.getAsInt());
            }
        }
        if (people.size() < 2 || (!group && people.size() != 2))
            throw new Fail(400, group ? "Adicione pelo menos um participante." : "Uma conversa direta tem exatamente um destinatário.");
        if (group && (str(b, "title") == null || str(b, "title").trim().isEmpty())) throw new Fail(400, "Dê um nome ao grupo.");
        JsonObject existing = group ? null : r.s.all("chats").stream().filter(c -> "D".equals(str(c, "type"))
                && c.getAsJsonArray("participants").size() == 2 && has(c.getAsJsonArray("participants"), people.get(1).getAsInt())
                && has(c.getAsJsonArray("participants"), r.uid())).findFirst().orElse(null);
        if (existing != null) return Res.ok(o("chat", chatJson(r.s, existing, r.uid())));
        JsonObject c = r.s.insert("chats", o("type", group ? "G" : "D", "title", group ? str(b, "title") : "",
                "participants", people, "created_at", Store.now()));
        return Res.created(o("chat", chatJson(r.s, c, r.uid())));
    }

    // -- users

    /** UsersResponse: everyone but the signed-in user whose name, username or e-mail holds the query. */
    static Res users(Req r) {
        String q = r.q("query");
        JsonArray list = r.s.all("users").stream().filter(u -> i(u, "id") != r.uid()
                && (q == null || Content.matches(q, str(u, "name"), str(u, "username"), str(u, "email")))).map(r.s::userJson).collect(toArray());
        return Res.ok(o("_embedded", o("user", list), "total_items", list.size()));
    }

    static Res userDetails(Req r) {
        return Res.ok(Store.merge(pick(r.s.user(r.id(1)), "id", "name", "email", "phone"), o("userPhotoUrl", r.s.photo(r.id(1)))));
    }

    static Res locales(Req r) {
        return Res.ok(items(Content.list(r.s.all("locales"))));
    }

    // -- resources and reservations

    private static JsonObject resource(Req r) {
        return r.s.find("resources", r.id(1), "Recurso não encontrado.");
    }

    private static JsonObject resourceJson(Store s, JsonObject x) {
        return Store.merge(x.deepCopy(), o("photoUrl", s.fileUrl(i(x, "photoId"))));
    }

    static Res listResources(Req r) {
        return Res.ok(embedded(r.s.all("resources").stream().map(x -> resourceJson(r.s, x)).collect(toArray())));
    }

    static Res getResource(Req r) {
        return Res.ok(resourceJson(r.s, resource(r)));
    }

    private static JsonObject reservationJson(JsonObject v) {
        return o("id", i(v, "id"), "resourceId", i(v, "resource"), "userId", i(v, "user"), "startDatetime", str(v, "start"),
                "finishDatetime", str(v, "finish"));
    }

    /** "yyyy-MM-dd" (that day's start, or the next day's with endOfDay) or "yyyy-MM-dd HH:mm:ss". */
    private static LocalDateTime bound(String text, String name, boolean endOfDay) {
        try {
            if (text.length() > 10) return Store.time(text.replace('T', ' '));
            LocalDate d = LocalDate.parse(text.replace('/', '-'));
            return (endOfDay ? d.plusDays(1) : d).atStartOfDay();
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Data inválida em " + name + ": " + text);
        }
    }

    private static LocalDateTime bound(Req r, String name, boolean endOfDay) {
        return r.q(name) == null ? null : bound(r.q(name), name, endOfDay);
    }

    /** MyReservation list: the user's reservations ending at or after finish_date_min. */
    static Res myReservations(Req r) {
        LocalDateTime min = bound(r, "finish_date_min", false);
        return Res.ok(items(r.s.where("reservations", "user", r.uid()).sorted(Comparator.comparing(v -> str(v, "start")))
                .filter(v -> min == null || !Store.time(str(v, "finish")).isBefore(min)).map(v -> {
                    JsonObject x = r.s.find("resources", i(v, "resource"), "Recurso não encontrado.");
                    return Store.merge(reservationJson(v), o("resourceName", str(x, "name"), "resourceLocation", str(x, "location"),
                            "resourcePhotoId", i(x, "photoId"), "resourcePhotoUrl", r.s.fileUrl(i(x, "photoId"))));
                }).collect(toArray())));
    }

    /** The resource's reservations starting between the bounds (a bare date for start_date_max takes in that whole day). */
    static Res reservations(Req r) {
        LocalDateTime min = bound(r, "start_date_min", false), max = bound(r, "start_date_max", true);
        boolean maxIsDay = r.q("start_date_max") != null && r.q("start_date_max").length() <= 10;
        return Res.ok(items(r.s.where("reservations", "resource", i(resource(r), "id")).sorted(Comparator.comparing(v -> str(v, "start")))
                .filter(v -> {
                    LocalDateTime start = Store.time(str(v, "start"));
                    return (min == null || !start.isBefore(min)) && (max == null || (maxIsDay ? start.isBefore(max) : !start.isAfter(max)));
                }).map(Chat::reservationJson).collect(toArray())));
    }

    /** A new reservation must fit the resource's hours on that weekday (0 = Sunday) and overlap no other one. */
    static Res reserve(Req r) {
        JsonObject x = resource(r), b = r.obj();
        if (str(b, "startDatetime") == null || str(b, "finishDatetime") == null) throw new Fail(400, "Informe o início e o fim da reserva.");
        LocalDateTime start = bound(str(b, "startDatetime"), "startDatetime", false), finish = bound(str(b, "finishDatetime"), "finishDatetime", false);
        if (!finish.isAfter(start)) throw new Fail(422, "O horário final deve ser depois do inicial.");
        if (!finish.toLocalDate().equals(start.toLocalDate())) throw new Fail(422, "A reserva deve começar e terminar no mesmo dia.");
        if (start.isBefore(LocalDateTime.now().withSecond(0).withNano(0))) throw new Fail(422, "Não é possível reservar um horário que já passou.");
        int weekday = start.getDayOfWeek().getValue() % 7;
        JsonObject day = null;
        for (JsonElement e : x.getAsJsonArray("schedule")) {
            day = i(e.getAsJsonObject(), "weekday") == weekday ? e.getAsJsonObject() : day;
        }
        if (day == null) throw new Fail(422, "O recurso não funciona neste dia da semana.");
        if (start.toLocalTime().isBefore(LocalTime.parse(str(day, "startTime"))) || finish.toLocalTime().isAfter(LocalTime.parse(str(day, "finishTime"))))
            throw new Fail(422, "Fora do horário de funcionamento do recurso (" + str(day, "startTime") + " às " + str(day, "finishTime") + ").");
        r.s.where("reservations", "resource", i(x, "id"))
                .filter(v -> Store.time(str(v, "start")).isBefore(finish) && start.isBefore(Store.time(str(v, "finish")))).findFirst()
                .ifPresent(v -> {
                    throw new Fail(409, "Já existe uma reserva neste horário (" + str(v, "start").substring(11, 16) + " às "
                            + str(v, "finish").substring(11, 16) + ").");
                });
        return Res.created(reservationJson(r.s.insert("reservations", o("resource", i(x, "id"), "user", r.uid(),
                "start", start.format(Store.TS), "finish", finish.format(Store.TS)))));
    }

    static Res cancel(Req r) {
        JsonObject v = r.s.find("reservations", r.id(2), "Reserva não encontrada.");
        if (i(v, "resource") != r.id(1)) throw new Fail(404, "Reserva não encontrada para este recurso.");
        if (i(v, "user") != r.uid()) throw new Fail(403, "Só quem fez a reserva pode cancelá-la.");
        r.s.all("reservations").remove(v);
        return Res.none();
    }
}
