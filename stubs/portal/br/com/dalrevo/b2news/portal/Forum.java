// Stand-in for the company's REST portal (https://api.portal.example), which can't be had here.
// Forum posts, their files, threaded replies and reply likes; messages to the company and their replies.
package br.com.dalrevo.b2news.portal;

import static br.com.dalrevo.b2news.portal.Store.*;

import br.com.dalrevo.b2news.portal.Portal.*;
import com.google.gson.*;

import java.util.*;
import java.util.stream.*;

final class Forum {
    private static final Comparator<JsonObject> OLDEST_FIRST = Comparator.comparing((JsonObject x) -> str(x, "created_at"))
            .thenComparing(x -> i(x, "id"));

    // -- posts

    private static JsonObject post(Req r, int id) {
        return r.s.find("posts", id, "Publicação não encontrada.");
    }

    private static int postParam(Req r) {
        if (r.q("post") == null) throw new Fail(400, "Informe a publicação.");
        return i(post(r, Integer.parseInt(r.q("post"))), "id");
    }

    private static void onlyAuthor(Req r, JsonObject o, String what) {
        if (i(o, "author") != r.uid()) throw new Fail(403, "Só o autor pode " + what + ".");
    }

    private static String required(JsonObject b, String key, String message) {
        String v = str(b, key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, message);
        return v;
    }

    private static List<JsonObject> repliesOf(Store s, int postId) {
        return s.where("replies", "post", postId).sorted(OLDEST_FIRST).collect(Collectors.toList());
    }

    private static JsonArray filesOf(Store s, int postId) {
        return s.files.keySet().stream().sorted().filter(id -> s.files.get(id).post == postId).map(id -> o("id", id,
                "name", s.files.get(id).name, "url", s.fileUrl(id), "mime_type", s.files.get(id).type)).collect(toArray());
    }

    private static JsonObject postJson(Store s, JsonObject p, int uid) {
        List<JsonObject> replies = repliesOf(s, i(p, "id"));
        JsonObject last = replies.isEmpty() ? null : replies.get(replies.size() - 1);
        return Store.merge(pick(p, "category", "topic", "content", "created_at"), o("id", str(p, "id"), "views", str(p, "views"),
                "replies", String.valueOf(replies.size()), "created_by", s.name(i(p, "author")), "created_by_photo", s.photo(i(p, "author")),
                "last_reply_at", last == null ? null : str(last, "created_at"), "last_reply_by", last == null ? null : s.name(i(last, "author")),
                "post_edit", i(p, "author") == uid, "files", filesOf(s, i(p, "id"))));
    }

    static Res listPosts(Req r) {
        if (r.q("category") == null) throw new Fail(400, "Informe a categoria.");
        Comparator<JsonObject> order = "asc".equalsIgnoreCase(r.q("order")) ? OLDEST_FIRST : OLDEST_FIRST.reversed();
        return Res.ok(embedded(r.s.where("posts", "category", Integer.parseInt(r.q("category"))).sorted(order)
                .map(p -> postJson(r.s, p, r.uid())).collect(toArray())));
    }

    static Res getPost(Req r) {
        JsonObject p = post(r, r.id(1));
        p.addProperty("views", i(p, "views") + 1);
        return Res.ok(postJson(r.s, p, r.uid()));
    }

    /** Tells each user in the body's "users" (other than the sender) through a notification. */
    private static void notifyUsers(Req r, JsonObject b, JsonObject post) {
        JsonElement users = b.get("users");
        if (users != null && users.isJsonArray()) {
            for (JsonElement u : users.getAsJsonArray()) {
                if (u.getAsInt() != r.uid() && r.s.user(u.getAsInt()) != null) {
                    r.s.notify(u.getAsInt(), str(r.user, "name") + " marcou você em \"" + str(post, "topic") + "\"", "post", "postId", i(post, "id"));
                }
            }
        }
    }

    static Res createPost(Req r) {
        JsonObject b = r.obj();
        JsonObject cat = r.s.find("forumCategories", b.has("category") ? i(b, "category") : 0, "Categoria do fórum não encontrada.");
        JsonObject p = r.s.insert("posts", o("category", i(cat, "id"), "topic", required(b, "topic", "Informe o título da publicação."),
                "content", required(b, "content", "Escreva o texto da publicação."), "author", r.uid(), "created_at", Store.now(), "views", 0));
        notifyUsers(r, b, p);
        return Res.created(postJson(r.s, p, r.uid()));
    }

    static Res updatePost(Req r) {
        JsonObject p = post(r, r.id(1)), b = r.obj();
        onlyAuthor(r, p, "editar esta publicação");
        p.addProperty("topic", required(b, "topic", "Informe o título da publicação."));
        p.addProperty("content", required(b, "content", "Escreva o texto da publicação."));
        return Res.ok(pick(p, "topic", "content"));
    }

    static Res removePost(Req r) {
        JsonObject p = post(r, r.id(1));
        onlyAuthor(r, p, "apagar esta publicação");
        r.s.all("posts").remove(p);
        r.s.all("replies").removeAll(repliesOf(r.s, r.id(1)));
        r.s.files.values().removeIf(f -> f.post == r.id(1));
        r.s.all("notifications").removeIf(n -> r.p(1).equals(str(n.getAsJsonObject("description"), "postId")));
        return Res.none();
    }

    static Res listFiles(Req r) {
        return Res.ok(items(filesOf(r.s, postParam(r))));
    }

    static Res uploadFile(Req r) {
        onlyAuthor(r, post(r, r.id(1)), "anexar arquivos a esta publicação");
        return Res.created(o("fileId", r.s.saveFile(r.part(), r.id(1))));
    }

    static Res removeFile(Req r) {
        Store.StoredFile f = r.s.files.get(r.id(1));
        if (f == null || f.post == 0) throw new Fail(404, "Arquivo não encontrado.");
        onlyAuthor(r, post(r, f.post), "remover arquivos desta publicação");
        r.s.files.remove(r.id(1));
        return Res.none();
    }

    // -- replies

    private static JsonObject reply(Req r) {
        return r.s.find("replies", r.id(1), "Resposta não encontrada.");
    }

    /** Flat, with parent_reply; the app builds the thread. Flags are "1" or "0". */
    private static JsonObject replyJson(Store s, JsonObject x, int uid) {
        return Store.merge(pick(x, "id", "content", "post", "parent_reply", "created_at"), o("user_name", s.name(i(x, "author")),
                "user_photo", s.photo(i(x, "author")), "likes", x.getAsJsonArray("likes").size(),
                "liked", Store.has(x.getAsJsonArray("likes"), uid) ? "1" : "0", "reply_edit", i(x, "author") == uid ? "1" : "0",
                "childrens", new JsonArray()));
    }

    static Res listReplies(Req r) {
        return Res.ok(embedded(repliesOf(r.s, postParam(r)).stream().map(x -> replyJson(r.s, x, r.uid())).collect(toArray())));
    }

    static Res createReply(Req r) {
        JsonObject b = r.obj();
        JsonObject p = post(r, b.has("post") ? i(b, "post") : 0);
        int parent = b.has("parent_reply") ? i(b, "parent_reply") : 0;
        if (parent != 0 && i(r.s.find("replies", parent, "Resposta não encontrada."), "post") != i(p, "id"))
            throw new Fail(400, "A resposta citada é de outra publicação.");
        JsonObject x = r.s.insert("replies", o("post", i(p, "id"), "parent_reply", parent, "content", required(b, "content", "Escreva a resposta."),
                "author", r.uid(), "created_at", Store.now(), "likes", new JsonArray()));
        notifyUsers(r, b, p);
        return Res.created(replyJson(r.s, x, r.uid()));
    }

    static Res updateReply(Req r) {
        JsonObject x = reply(r);
        onlyAuthor(r, x, "editar esta resposta");
        x.addProperty("content", required(r.obj(), "content", "Escreva a resposta."));
        return Res.ok(pick(x, "content"));
    }

    /** Removes the reply with the replies under it. */
    static Res removeReply(Req r) {
        JsonObject x = reply(r);
        onlyAuthor(r, x, "apagar esta resposta");
        List<JsonObject> gone = new ArrayList<>(List.of(x));
        for (int k = 0; k < gone.size(); k++) {
            gone.addAll(r.s.where("replies", "parent_reply", i(gone.get(k), "id")).collect(Collectors.toList()));
        }
        r.s.all("replies").removeAll(gone);
        return Res.none();
    }

    static Res likeReply(Req r) {
        JsonObject x = reply(r);
        boolean liked = Store.toggle(x.getAsJsonArray("likes"), r.uid());
        return Res.ok(o("action", liked ? "like" : "unlike", "likes", x.getAsJsonArray("likes").size()));
    }

    // -- messages to the company

    private static JsonObject ownMessage(Req r, int id) {
        return r.s.where("messages", "author", r.uid()).filter(m -> i(m, "id") == id).findFirst()
                .orElseThrow(() -> new Fail(404, "Mensagem não encontrada."));
    }

    static Res listMessages(Req r) {
        return Res.ok(items(r.s.where("messages", "author", r.uid()).sorted(OLDEST_FIRST.reversed())
                .map(m -> o("id", str(m, "id"), "subject", str(m, "subject"), "created_at", str(m, "created_at"))).collect(toArray())));
    }

    static Res getMessage(Req r) {
        JsonObject m = ownMessage(r, r.id(1));
        return Res.ok(Store.merge(pick(m, "subject", "message", "created_at"), o("id", str(m, "id"),
                "allow_reply", m.get("allowReply").getAsBoolean() ? "1" : "0")));
    }

    static Res messageCategories(Req r) {
        return Res.ok(items(r.s.all("messageCategories").stream().map(c -> o("id", str(c, "id"), "name", str(c, "name"))).collect(toArray())));
    }

    static Res createMessage(Req r) {
        JsonObject b = r.obj();
        String cat = str(b, "categoryId");
        if (cat != null && r.s.all("messageCategories").stream().noneMatch(c -> str(c, "id").equals(cat)))
            throw new Fail(400, "Categoria de mensagem não encontrada.");
        JsonObject m = r.s.insert("messages", o("subject", required(b, "subject", "Informe o assunto."),
                "message", required(b, "message", "Escreva a mensagem."), "categoryId", cat, "extra", str(b, "extra"),
                "author", r.uid(), "created_at", Store.now(), "allowReply", true));
        return Res.created(Store.merge(pick(m, "subject", "message", "categoryId", "extra"), o("id", str(m, "id"))));
    }

    static Res uploadMessagePicture(Req r) {
        JsonObject m = ownMessage(r, r.id(1));
        m.addProperty("pictureId", r.s.saveFile(r.part(), 0));
        return Res.created(o("fileId", i(m, "pictureId")));
    }

    static Res listMessageReplies(Req r) {
        if (r.q("message_id") == null) throw new Fail(400, "Informe a mensagem.");
        JsonObject m = ownMessage(r, Integer.parseInt(r.q("message_id")));
        return Res.ok(embedded(r.s.where("messageReplies", "message", i(m, "id")).sorted(OLDEST_FIRST).map(x -> o("message",
                str(x, "text"), "user_name", r.s.name(i(x, "author")), "created_at", str(x, "created_at"))).collect(toArray())));
    }

    static Res createMessageReply(Req r) {
        JsonObject b = r.obj();
        JsonObject m = ownMessage(r, Integer.parseInt(required(b, "messageId", "Informe a mensagem.")));
        if (!m.get("allowReply").getAsBoolean()) throw new Fail(403, "Esta mensagem não aceita respostas.");
        JsonObject x = r.s.insert("messageReplies", o("message", i(m, "id"), "text", required(b, "message", "Escreva a resposta."),
                "author", r.uid(), "created_at", Store.now()));
        return Res.created(o("messageId", str(m, "id"), "message", str(x, "text")));
    }

    /** Marks the message read by its author, with the notifications that point at it. */
    static Res readMessage(Req r) {
        JsonObject m = ownMessage(r, r.id(1));
        m.addProperty("read_at", Store.now());
        r.s.where("notifications", "user", r.uid()).filter(n -> !n.has("read_date")
                && str(m, "id").equals(str(n.getAsJsonObject("description"), "messageId"))).forEach(n -> n.addProperty("read_date", Store.now()));
        return Res.none();
    }
}
