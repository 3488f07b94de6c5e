// Test-scope stand-in: the store behind the stand-in content server (see the class comment below).
package pl.wp.sport.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test-scope stand-in: the store of the local content server. It keeps the JSON documents
 * of a data folder and whatever is POSTed to the path it is later read from, and computes every
 * answer from them: category pages (newest first, {@link #PAGE_SIZE} a page), single materials by
 * type and id, results by league and queue, tables by group, TV programmes by event, Rio events by
 * day, medal tables summed from medal records, live relations and blogs merged with what is posted
 * to their socket channels, the update rules for a bundle id, the images (img/) and the web pages
 * the materials' urls name (www/{id}.html, made from the stored material). In stored strings "{{base}}" is
 * written out as the server's own address; in data files a whole string "{{now}}", "{{now-2h}}",
 * "{{now+3d}}" (units s, m, h, d) is read as epoch seconds at load time, so the data stays current.
 */
public class ContentStore {

    public static final int PAGE_SIZE = 20;
    public static final String RIO_EVENT = "17960";
    private static final long RIO_VIDEO_CATEGORY = 17960;
    private static final int VIDEO_BOX_SIZE = 10;
    private static final Pattern NOW = Pattern.compile("\\{\\{now(?:([+-]\\d+)([smhd]?))?\\}\\}");
    private static final String TYPES = "article|gallery|football|skijump|liveblog|photoarticle|video|live|unknown";

    /** An HTTP answer: status, content type and body. */
    public static final class Answer {
        public final int code;
        public final String type;
        public final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private String base = "http://127.0.0.1";
    private JsonArray menu = new JsonArray();
    private final Map<Long, JsonObject> materials = new LinkedHashMap<>();
    private final Map<Long, JsonObject> results = new LinkedHashMap<>();
    private final Map<String, JsonObject> queues = new HashMap<>();
    private final Map<String, JsonObject> tables = new HashMap<>();
    private final Map<Long, JsonObject> programmes = new LinkedHashMap<>();
    private final Map<Long, JsonObject> disciplines = new LinkedHashMap<>();
    private final Map<Long, JsonObject> rioEvents = new LinkedHashMap<>();
    private final List<JsonObject> medals = new ArrayList<>();
    private final Map<Long, JsonObject> relations = new LinkedHashMap<>();
    private final Map<Long, JsonObject> liveBlogs = new LinkedHashMap<>();
    private final List<JsonObject> versions = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    /** Loads the data folder (each file optional); null gives an empty store. */
    public ContentStore(File dir) throws IOException {
        if (dir == null) {
            return;
        }
        JsonElement e;
        if ((e = load(dir, "menu.json")) != null) {
            menu = e.getAsJsonArray();
        }
        for (JsonObject o : objects(load(dir, "materials.json"))) {
            putMaterial(o);
        }
        for (JsonObject o : objects(load(dir, "results.json"))) {
            putById(results, o, "id");
        }
        if ((e = load(dir, "queues.json")) != null) {
            for (Map.Entry<String, JsonElement> l : e.getAsJsonObject().entrySet()) {
                queues.put(l.getKey(), l.getValue().getAsJsonObject());
            }
        }
        if ((e = load(dir, "tables.json")) != null) {
            for (Map.Entry<String, JsonElement> l : e.getAsJsonObject().entrySet()) {
                putTable(l.getKey(), null, l.getValue());
            }
        }
        for (JsonObject o : objects(load(dir, "programtv.json"))) {
            putById(programmes, o, "id");
        }
        if ((e = load(dir, "rio.json")) != null) {
            JsonObject rio = e.getAsJsonObject();
            for (JsonObject o : objects(rio.get("disciplines"))) {
                putById(disciplines, o, "id");
            }
            for (JsonObject o : objects(rio.get("events"))) {
                putById(rioEvents, o, "id");
            }
            medals.addAll(objects(rio.get("medals")));
        }
        for (JsonObject o : objects(load(dir, "relations.json"))) {
            relations.put(o.getAsJsonObject("info").get("liveId").getAsLong(), o);
        }
        for (JsonObject o : objects(load(dir, "liveblogs.json"))) {
            liveBlogs.put(o.getAsJsonObject("info").get("liveId").getAsLong(), o);
        }
        versions.addAll(objects(load(dir, "version.json")));
        File[] pictures = new File(dir, "img").listFiles();
        if (pictures != null) {
            for (File f : pictures) {
                images.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    /** The address "{{base}}" is written out as, e.g. http://127.0.0.1:8080 (no slash). */
    public synchronized void setBase(String base) {
        this.base = base;
    }

    /**
     * Answers one request. GET reads; POST (or PUT) to the same path stores the body first
     * (a document, or an array of them) and then answers as GET would.
     */
    public synchronized Answer handle(String method, String path, Map<String, String> q, byte[] body) {
        boolean post = "POST".equals(method) || "PUT".equals(method);
        if (!post && !"GET".equals(method)) {
            return error(405, "method " + method);
        }
        String p = path.replaceAll("^/+", "");
        try {
            if (p.startsWith("img/")) {
                String name = p.substring(4);
                if (post) {
                    images.put(name, body);
                }
                byte[] png = images.get(name);
                return png == null ? error(404, "no image " + name) : new Answer(200, "image/png", png);
            }
            Matcher page = match("www/(\\d+)\\.html", p);
            if (page != null && !post) {
                return webPage(Long.parseLong(page.group(1)));
            }
            JsonElement in = post ? new JsonParser().parse(new String(body, StandardCharsets.UTF_8)) : null;
            return route(p, q, in);
        } catch (RuntimeException e) {
            return error(400, String.valueOf(e));
        }
    }

    private Answer route(String p, Map<String, String> q, JsonElement in) {
        Matcher m;
        if (p.equals("api/v1/menu")) {
            if (in != null) {
                menu = in.getAsJsonArray();
            }
            return json(menu);
        }
        if ((m = match("api/v2/materials/category/(\\d+)", p)) != null) {
            long category = Long.parseLong(m.group(1));
            for (JsonObject o : objects(in)) {
                addCategory(o, category);
                putMaterial(o);
            }
            int page = Math.max(1, intParam(q, "page", 1));
            List<JsonObject> all = categoryMaterials(category, false);
            JsonObject answer = new JsonObject();
            answer.add("results", page(all, page));
            answer.addProperty("count", all.size());
            answer.addProperty("page", page);
            answer.addProperty("pageSize", PAGE_SIZE);
            return json(answer);
        }
        if ((m = match("api/v1/(" + TYPES + ")/(\\d+)", p)) != null
                && (q.containsKey("item") || !"liveblog".equals(m.group(1)))) {
            long id = Long.parseLong(m.group(2));
            if (in != null) {
                JsonObject o = in.getAsJsonObject();
                o.addProperty("id", id);
                o.addProperty("type", m.group(1));
                putMaterial(o);
            }
            JsonObject material = materials.get(id);
            if (material == null || !m.group(1).equals(str(material, "type", "unknown"))) {
                return error(404, "no " + m.group(1) + " " + id);
            }
            return json(material);
        }
        if ((m = match("api/v1/(relation|liveblog)/(\\d+)", p)) != null) {
            long id = Long.parseLong(m.group(2));
            Map<Long, JsonObject> live = "relation".equals(m.group(1)) ? relations : liveBlogs;
            if (in != null) {
                JsonObject o = in.getAsJsonObject();
                if (!o.has("info")) {
                    o.add("info", new JsonObject());
                }
                o.getAsJsonObject("info").addProperty("liveId", id);
                live.put(id, o);
            }
            JsonObject doc = live.get(id);
            if (doc == null) {
                return error(404, "no " + m.group(1) + " " + id);
            }
            if (doc.has("feeds")) {
                doc.add("feeds", sorted(doc.getAsJsonArray("feeds"), Comparator
                        .comparing((JsonObject f) -> !bool(f, "pinned") && !bool(f, "pined"))
                        .thenComparing(f -> -num(f, "created"))));
            }
            return json(doc);
        }
        if ((m = match("api/v1/programtv/?(\\w*)", p)) != null) {
            String event = m.group(1);
            for (JsonObject o : objects(in)) {
                if (!event.isEmpty()) {
                    o.addProperty("event", event);
                }
                putById(programmes, o, "id");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : programmes.values()) {
                if (event.isEmpty() || event.equals(str(o, "event", ""))) {
                    list.add(o);
                }
            }
            return json(sorted(list, Comparator.comparing((JsonObject o) -> num(o, "ts"))));
        }
        if ((m = match("api/v1/events/day/(-?\\d+)", p)) != null) {
            int day = Integer.parseInt(m.group(1));
            for (JsonObject o : objects(in)) {
                putById(results, o, "id");
            }
            List<JsonObject> list = new ArrayList<>();
            long start = (System.currentTimeMillis() / 86400000L + day) * 86400L;
            for (JsonObject o : results.values()) {
                long ts = num(o, "timestamp");
                if (day < 0 || (ts >= start && ts < start + 86400)) {
                    list.add(o);
                }
            }
            return json(sorted(list, byTime()));
        }
        if (p.equals("api/v1/queueslist")) {
            String league = need(q, "league");
            if (in != null) {
                queues.put(league, in.getAsJsonObject());
            }
            JsonObject list = queues.get(league);
            return list == null ? error(404, "no queues of " + league) : json(list);
        }
        if (p.equals("api/v1/queue")) {
            String league = need(q, "league");
            String queue = need(q, "id");
            for (JsonObject o : objects(in)) {
                o.addProperty("league", league);
                o.addProperty("queue", Integer.parseInt(queue));
                putById(results, o, "id");
            }
            if (!hasQueue(league, queue)) {
                return error(404, "no queue " + queue + " of " + league);
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : results.values()) {
                if (league.equals(str(o, "league", "")) && queue.equals(str(o, "queue", ""))) {
                    list.add(o);
                }
            }
            return json(sorted(list, byTime()));
        }
        if (p.equals("api/v1/table")) {
            String league = need(q, "league");
            String group = q.get("group");
            if (in != null) {
                putTable(league, group, in);
            }
            JsonObject table = tables.get(league);
            if (table == null) {
                return error(404, "no table of " + league);
            }
            Comparator<JsonObject> byPosition = Comparator.comparing((JsonObject o) -> num(o, "position"));
            if ("ek".equals(league)) {
                return json(sorted(table.getAsJsonArray("teams"), byPosition));
            }
            JsonObject answer = new JsonObject();
            answer.add("season", table.get("season"));
            for (String g : new String[] {"teams", "drivers", "jumpers"}) {
                if ((group == null || group.equals(g)) && table.has(g)) {
                    answer.add(g, sorted(table.getAsJsonArray(g), byPosition));
                }
            }
            if ((group == null || group.equals("teams")) && table.has("groups")) {
                JsonObject groups = new JsonObject();
                for (Map.Entry<String, JsonElement> g : table.getAsJsonObject("groups").entrySet()) {
                    groups.add(g.getKey(), sorted(g.getValue().getAsJsonArray(), byPosition));
                }
                answer.add("groups", groups);
            }
            return json(answer);
        }
        if ((m = match("api/v1/disciplines/(\\d+)", p)) != null && RIO_EVENT.equals(m.group(1))) {
            for (JsonObject o : objects(in)) {
                putById(disciplines, o, "id");
            }
            return json(sorted(disciplines.values(), Comparator.comparing((JsonObject o) -> str(o, "name", ""))));
        }
        if ((m = match("api/v1/events/(\\d+)/(\\d+)", p)) != null && RIO_EVENT.equals(m.group(1))) {
            long start = Long.parseLong(m.group(2));
            start = start > 100000000000L ? start / 1000 : start;
            for (JsonObject o : objects(in)) {
                putById(rioEvents, o, "id");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : rioEvents.values()) {
                long ts = num(o, "timestamp");
                if (ts >= start && ts < start + 86400) {
                    list.add(o);
                }
            }
            return json(sorted(list, byTime()));
        }
        if ((m = match("api/v1/table/rio(/multi)?", p)) != null) {
            medals.addAll(objects(in));
            return json(medalTable(m.group(1) != null));
        }
        if (p.equals("api/v1/videobox")) {
            for (JsonObject o : objects(in)) {
                addCategory(o, RIO_VIDEO_CATEGORY);
                putMaterial(o);
            }
            List<JsonObject> videos = categoryMaterials(RIO_VIDEO_CATEGORY, true);
            return json(videos.subList(0, Math.min(VIDEO_BOX_SIZE, videos.size())));
        }
        if ((m = match("api/v1/videos/(\\d+)", p)) != null) {
            long category = Long.parseLong(m.group(1));
            for (JsonObject o : objects(in)) {
                addCategory(o, category);
                putMaterial(o);
            }
            return json(page(categoryMaterials(category, true), Math.max(1, intParam(q, "page", 1))));
        }
        if (p.equals("version") || p.equals("version/")) {
            if (in != null) {
                JsonObject rule = in.getAsJsonObject();
                versions.removeIf(v -> sameApp(v, str(rule, "bundle_id", ""), str(rule, "platform", "")));
                versions.add(rule);
            }
            String bundle = need(q, "bundle_id");
            String platform = need(q, "platform");
            JsonObject best = null;
            for (JsonObject v : versions) {
                if (sameApp(v, bundle, platform)
                        && (best == null || num(v, "last_published_build") > num(best, "last_published_build"))) {
                    best = v;
                }
            }
            return best == null ? error(404, "Application doesn't exist: " + bundle) : json(best);
        }
        return error(404, "no route " + p);
    }

    /** The web page a material's (or a result's) url names, made from its title, lead and content. */
    private Answer webPage(long id) {
        JsonObject doc = materials.containsKey(id) ? materials.get(id) : results.get(id);
        if (doc == null) {
            return error(404, "no page " + id);
        }
        StringBuilder html = new StringBuilder("<html><body><h1>").append(str(doc, "title", "")).append("</h1><p>")
                .append(str(doc, "lead", "")).append("</p>");
        for (JsonObject chunk : objects(doc.get("content"))) {
            html.append(str(chunk, "data", ""));
        }
        return new Answer(200, "text/html; charset=utf-8", html.append("</body></html>").toString()
                .replace("{{base}}", base).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A message posted to a socket channel ("sfapi_live_{id}" or "sfapi_liveblog_{id}"): merged into
     * the stored relation or blog, and returned in the {"text":"<JSON string>"} envelope every
     * client of the channel is sent. The body may be the message itself or such an envelope.
     */
    public synchronized String channelMessage(String channel, String body) {
        JsonElement e = new JsonParser().parse(body);
        String inner = body.trim();
        if (e.isJsonObject() && e.getAsJsonObject().size() == 1 && e.getAsJsonObject().has("text")
                && e.getAsJsonObject().get("text").isJsonPrimitive()) {
            inner = e.getAsJsonObject().get("text").getAsString();
            e = new JsonParser().parse(inner);
        }
        Matcher m;
        if (e.isJsonObject() && (m = match("sfapi_live_(\\d+)", channel)) != null) {
            mergeRelation(relations.get(Long.parseLong(m.group(1))), e.getAsJsonObject());
        } else if (e.isJsonObject() && (m = match("sfapi_liveblog_(\\d+)", channel)) != null) {
            mergeLiveBlog(liveBlogs.get(Long.parseLong(m.group(1))), e.getAsJsonObject());
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("text", inner.replace("{{base}}", base));
        return gson.toJson(envelope);
    }

    private void mergeRelation(JsonObject live, JsonObject msg) {
        if (live == null) {
            return;
        }
        if (msg.has("status")) {
            live.getAsJsonObject("info").add("status", msg.get("status"));
        }
        if (msg.has("partScores")) {
            live.add("partScores", msg.get("partScores"));
        }
        if (msg.has("teams")) {
            JsonArray teams = msg.getAsJsonArray("teams");
            live.add("teams", teams);
            if (live.has("score") && teams.size() >= 2) {
                for (int i = 0; i < 2; i++) {
                    live.getAsJsonObject("score").add("t" + (i + 1) + "_score",
                            teams.get(i).getAsJsonObject().get("score"));
                }
            }
        }
        if (msg.has("data") && msg.get("data").isJsonObject()) {
            String key = !live.has("relations") && live.has("relation") ? "relation" : "relations";
            live.add(key, applyFeed(live.getAsJsonArray(key), str(msg, "action", "add"),
                    msg.getAsJsonObject("data"), false));
        }
    }

    private void mergeLiveBlog(JsonObject blog, JsonObject msg) {
        if (blog != null && msg.has("data") && msg.get("data").isJsonObject()) {
            blog.add("feeds", applyFeed(blog.getAsJsonArray("feeds"), str(msg, "action", "add"),
                    msg.getAsJsonObject("data"), true));
        }
    }

    /** add (unknown ids only), modify (or add), delete by id; "status" leaves the feed as is. */
    private JsonArray applyFeed(JsonArray feed, String action, JsonObject data, boolean onePinned) {
        List<JsonElement> list = new ArrayList<>();
        int index = -1;
        if (feed != null) {
            for (JsonElement f : feed) {
                if (str(f.getAsJsonObject(), "id", "").equals(str(data, "id", "?"))) {
                    index = list.size();
                }
                list.add(f);
            }
        }
        if ("delete".equals(action) && index >= 0) {
            list.remove(index);
        } else if ("modify".equals(action) && index >= 0) {
            list.set(index, data);
        } else if (!"status".equals(action) && !"delete".equals(action) && index < 0) {
            list.add(0, data);
        }
        if (onePinned && (bool(data, "pinned") || bool(data, "pined")) && !"delete".equals(action)) {
            for (JsonElement f : list) {
                if (f != data) {
                    f.getAsJsonObject().remove("pined");
                    f.getAsJsonObject().addProperty("pinned", false);
                }
            }
        }
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** Sums medal records ({name, country, icon, discipline, medal}) per country, or per athlete with 2+. */
    private List<JsonObject> medalTable(boolean multi) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject r : medals) {
            String key = multi ? str(r, "name", "") + "|" + str(r, "country", "") : str(r, "country", "");
            JsonObject row = rows.get(key);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("name", multi ? str(r, "name", "") : str(r, "country", ""));
                row.addProperty("icon", str(r, "icon", ""));
                row.addProperty("discipline", multi ? str(r, "discipline", "") : "");
                for (String c : new String[] {"gold", "silver", "bronze", "all"}) {
                    row.addProperty(c, 0);
                }
                rows.put(key, row);
            }
            String colour = str(r, "medal", "");
            if (row.has(colour) && !"all".equals(colour)) {
                row.addProperty(colour, row.get(colour).getAsInt() + 1);
                row.addProperty("all", row.get("all").getAsInt() + 1);
            }
            if (multi && !row.get("discipline").getAsString().contains(str(r, "discipline", ""))) {
                row.addProperty("discipline", row.get("discipline").getAsString() + ", " + str(r, "discipline", ""));
            }
        }
        List<JsonObject> table = new ArrayList<>();
        for (JsonObject row : rows.values()) {
            if (!multi || row.get("all").getAsInt() >= 2) {
                table.add(row);
            }
        }
        table.sort(Comparator.comparing((JsonObject o) -> -num(o, "gold")).thenComparing(o -> -num(o, "silver"))
                .thenComparing(o -> -num(o, "bronze")).thenComparing(o -> str(o, "name", "")));
        for (int i = 0; i < table.size(); i++) {
            table.get(i).addProperty("position", i + 1);
        }
        return table;
    }

    /**
     * The stored materials of a category or of any category under it in the menu, glonews first,
     * then newest first; with videosOnly just the video ones.
     */
    private List<JsonObject> categoryMaterials(long category, boolean videosOnly) {
        Set<Long> ids = new HashSet<>();
        ids.add(category);
        collect(menu, category, false, ids);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : materials.values()) {
            boolean in = false;
            for (JsonObject c : objects(o.get("categories"))) {
                in |= c.has("categoryId") && ids.contains(c.get("categoryId").getAsLong());
            }
            if (in && (!videosOnly || "video".equals(str(o, "type", "")) || bool(o, "isVideo"))) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> !bool(o, "isGlonews"))
                .thenComparing(o -> -published(o)).thenComparing(o -> -num(o, "id")));
        return list;
    }

    private static void collect(JsonArray menus, long category, boolean under, Set<Long> ids) {
        for (JsonObject c : objects(menus)) {
            boolean here = under || num(c, "categoryId") == category;
            if (here) {
                ids.add(num(c, "categoryId"));
            }
            collect(c.has("subMenu") ? c.getAsJsonArray("subMenu") : null, category, here, ids);
        }
    }

    private static JsonArray page(List<JsonObject> all, int page) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private boolean hasQueue(String league, String queue) {
        JsonObject list = queues.get(league);
        for (String key : new String[] {"queues", "races"}) {
            for (JsonObject o : objects(list == null ? null : list.get(key))) {
                if (queue.equals(str(o, "id", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A bare array (or group null) is the teams list; an object with the group's list stores it, or the whole table. */
    private void putTable(String league, String group, JsonElement in) {
        JsonObject table = tables.computeIfAbsent(league, k -> new JsonObject());
        if (in.isJsonArray()) {
            table.add(group == null ? "teams" : group, in);
        } else if (group != null && in.getAsJsonObject().has(group)) {
            table.add(group, in.getAsJsonObject().get(group));
        } else {
            for (Map.Entry<String, JsonElement> e : in.getAsJsonObject().entrySet()) {
                table.add(e.getKey(), e.getValue());
            }
        }
    }

    private void putMaterial(JsonObject o) {
        putById(materials, o, "id");
    }

    private static void putById(Map<Long, JsonObject> map, JsonObject o, String key) {
        map.put(o.get(key).getAsLong(), o);
    }

    private static void addCategory(JsonObject o, long category) {
        for (JsonObject c : objects(o.get("categories"))) {
            if (num(c, "categoryId") == category) {
                return;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("categoryId", category);
        if (!o.has("categories")) {
            o.add("categories", new JsonArray());
        }
        o.getAsJsonArray("categories").add(c);
    }

    private static boolean sameApp(JsonObject v, String bundle, String platform) {
        return bundle.equalsIgnoreCase(str(v, "bundle_id", "")) && platform.equalsIgnoreCase(str(v, "platform", ""));
    }

    private static Comparator<JsonObject> byTime() {
        return Comparator.comparing((JsonObject o) -> num(o, "timestamp")).thenComparing(o -> num(o, "id"));
    }

    private static long published(JsonObject o) {
        return o.has("published") ? num(o, "published") : num(o, "timestamp");
    }

    private static JsonArray sorted(Iterable<? extends JsonElement> list, Comparator<JsonObject> order) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonElement e : list) {
            copy.add(e.getAsJsonObject());
        }
        copy.sort(order);
        JsonArray out = new JsonArray();
        copy.forEach(out::add);
        return out;
    }

    private static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement o : e.getAsJsonArray()) {
                list.add(o.getAsJsonObject());
            }
        } else if (e != null && e.isJsonObject()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String str(JsonObject o, String key, String otherwise) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? otherwise : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key, "false"));
    }

    private static String need(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static int intParam(Map<String, String> q, String key, int otherwise) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : otherwise;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private Answer json(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return json(out);
    }

    private Answer json(JsonElement tree) {
        String text = gson.toJson(tree).replace("{{base}}", base);
        return new Answer(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Answer error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Answer(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement load(File dir, String name) throws IOException {
        File f = new File(dir, name);
        return f.isFile() ? resolveNow(new JsonParser().parse(new String(Files.readAllBytes(f.toPath()),
                StandardCharsets.UTF_8))) : null;
    }

    private static JsonElement resolveNow(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveNow(a.get(i)));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveNow(entry.getValue()));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                long shift = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
                String unit = m.group(2) == null ? "" : m.group(2);
                long seconds = "d".equals(unit) ? 86400 : "h".equals(unit) ? 3600 : "m".equals(unit) ? 60 : 1;
                return new JsonPrimitive(System.currentTimeMillis() / 1000 + shift * seconds);
            }
        }
        return e;
    }
}
