// Stand-in for the TV programme API, which can't be had here. A small HAL JSON server on 127.0.0.1
// (JDK HttpServer, port 0) serving, from tv-api.json (channel types, channels and each channel's
// daily plan, the same every day): the root's links, the channel list, and computed schedules,
// tips, search and programme detail with the following programmes. Subscriptions, the user's
// channel list and push tokens are kept in memory, per user (the request's Authorization or Cookie
// header, or the account id the sign-in stand-in gives for a ds cookie when signIn is set; profiles
// seed a user's answer). Links are host-relative. Point the app at url() with the system property tv.api.host.
package cz.obrirel.tv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TvApiServer {

    private static final ZoneId ZONE = ZoneId.of("Europe/Prague");
    private static final Pattern CHANNEL = Pattern.compile("/channels/(\\d+)/schedule");
    private static final Pattern PROGRAMME = Pattern.compile("/programmes/(\\d+)");
    private static final Pattern SUBSCRIPTION = Pattern.compile("/(programmes|serials)/(\\d+)/subscription");
    private static final int SEARCH_DAYS = 7;

    private final HttpServer server;
    /** Each request on its own thread, so one the server can't answer at once holds up no other. */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final Map<Long, JSONObject> channels = new LinkedHashMap<>();
    /** Per user: subscriptions by their path. */
    private final Map<String, Map<String, JSONObject>> subscriptions = new ConcurrentHashMap<>();
    /** Per user: the channel list set by PATCH /user. */
    public final Map<String, JSONArray> userChannels = new ConcurrentHashMap<>();
    /** Push registrations by device id. */
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** Per account id: its profile's fields (default_page, subscribed_channels) the user answer starts from. */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    /** When set, the sign-in stand-in's address: a ds cookie is resolved there to its account id. */
    public volatile String signIn;
    /** When not 0, every request is answered with this status. */
    public volatile int failWith;
    /** When set, failWith and empty apply only to requests whose path starts with it. */
    public volatile String only;
    /** When true, requests are answered with an empty _embedded (no entries). */
    public volatile boolean empty;
    /** The user (header value) of the last signed-in request. */
    public volatile String lastUser;

    private TvApiServer() throws IOException {
        try (InputStream in = TvApiServer.class.getResourceAsStream("tv-api.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            final JSONArray list = data.getJSONArray("channels");
            for (int i = 0; i < list.length(); i++) channels.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static TvApiServer start() throws IOException {
        return new TvApiServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject body;
        try {
            final boolean hit = only == null || ex.getRequestURI().getPath().startsWith(only);
            body = failWith != 0 && hit ? null : empty && hit ? embedded("tv:programme", List.of()) : route(ex);
            if (body == null) code = failWith != 0 && hit ? failWith : 404;
        } catch (Exception e) {
            code = 500;
            body = null;
        }
        final byte[] bytes = (body != null ? body.toString() : "{\"error\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/hal+json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange ex) throws IOException, JSONException {
        final String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        final Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        final String user = account(ex.getRequestHeaders().containsKey("Authorization") ? ex.getRequestHeaders().getFirst("Authorization")
                : ex.getRequestHeaders().containsKey("Cookie") ? ex.getRequestHeaders().getFirst("Cookie") : "anonymous");
        if (!user.equals("anonymous")) lastUser = user;
        final String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final JSONObject in = text.isBlank() ? new JSONObject() : new JSONObject(text);
        Matcher m;
        switch (path) {
            case "/": return root();
            case "/broadcast": return broadcast();
            case "/schedules": return schedules(q);
            case "/tips": return tips(Long.parseLong(q.get("timestamp")));
            case "/search": return search(q.getOrDefault("query", ""));
            case "/subscribed_programmes": return subscribedProgrammes(user, q.get("ids"));
            case "/user":
                if (method.equals("PATCH")) userChannels.put(user, in.getJSONArray("subscribed_channels"));
                return user(user);
            case "/user/programmes": return userProgrammes(user);
            case "/notification_token":
                if (method.equals("POST")) tokens.put(in.optString("device_id"), in);
                else tokens.remove(in.optString("device_id"));
                return new JSONObject().put("registered", method.equals("POST")).put("_links", new JSONObject());
        }
        if ((m = CHANNEL.matcher(path)).matches())
            return embedded("tv:programme", programmes(Long.parseLong(m.group(1)), Long.parseLong(q.get("timestamp_from")), Long.parseLong(q.get("timestamp_to"))));
        if ((m = PROGRAMME.matcher(path)).matches()) return detail(Long.parseLong(m.group(1)));
        if (SUBSCRIPTION.matcher(path).matches()) return subscription(user, path, method, in);
        return null;
    }

    /** The account id the sign-in stand-in gives for the cookie, else the header itself. */
    private String account(String header) throws IOException, JSONException {
        if (signIn == null || !header.startsWith("ds=")) return header;
        final HttpURLConnection c = (HttpURLConnection) new URL(signIn + "/api/v1/user").openConnection();
        c.setRequestProperty("Cookie", header);
        if (c.getResponseCode() != 200) return header;
        try (InputStream in = c.getInputStream()) {
            return String.valueOf(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("user_id"));
        }
    }

    private JSONObject root() throws JSONException {
        final JSONObject config = new JSONObject().put("default_channels", data.getJSONArray("default_channels"))
                .put("time_advance_choices", data.getJSONArray("time_advance_choices")).put("_links", new JSONObject());
        return embedded("tv:config", List.of(config)).put("_links", new JSONObject()
                .put("self", link("/", false))
                .put("tv:tips", link("/tips{?timestamp}", true))
                .put("tv:broadcast", link("/broadcast", false))
                .put("tv:user", link("/user", false))
                .put("tv:schedules", link("/schedules{?timestamp_from,timestamp_to,channels}", true))
                .put("tv:search", link("/search{?query}", true))
                .put("tv:register_notification_token", link("/notification_token", false))
                .put("tv:programme", link("/programmes/{id}", true))
                .put("tv:subscribed_programmes", link("/subscribed_programmes{?ids}", true)));
    }

    private JSONObject broadcast() throws JSONException {
        final List<JSONObject> list = new ArrayList<>();
        for (long id : channels.keySet()) list.add(channel(id));
        final JSONObject broadcast = embedded("tv:channel", list);
        broadcast.getJSONObject("_embedded").put("tv:channel_type", data.getJSONArray("channel_types"));
        return broadcast;
    }

    private JSONObject schedules(Map<String, String> q) throws JSONException {
        final List<JSONObject> list = new ArrayList<>();
        for (String id : q.getOrDefault("channels", "").split(",")) {
            if (id.isEmpty() || !channels.containsKey(Long.parseLong(id))) continue;
            final JSONObject schedule = embedded("tv:programme", programmes(Long.parseLong(id),
                    Long.parseLong(q.get("timestamp_from")), Long.parseLong(q.get("timestamp_to"))));
            schedule.getJSONObject("_embedded").put("tv:channel", new JSONArray().put(channel(Long.parseLong(id))));
            list.add(schedule);
        }
        return embedded("tv:schedule", list);
    }

    /**
     * The app asks for a day's tips with the time of day now, one day past that day (ActColumn:
     * indexDay + 1 days from today), so the tips are those of the day before the timestamp's day.
     */
    private JSONObject tips(long timestamp) throws JSONException {
        final LocalDate day = Instant.ofEpochSecond(timestamp).atZone(ZONE).toLocalDate().minusDays(1);
        return programmesOf(day, 1, p -> p.getBoolean("tip"));
    }

    private JSONObject search(String query) throws JSONException {
        final String text = query.toLowerCase();
        return programmesOf(LocalDate.now(ZONE), SEARCH_DAYS, p -> p.getString("name").toLowerCase().contains(text));
    }

    private JSONObject userProgrammes(String user) throws JSONException {
        final Map<String, JSONObject> subs = subscriptions.getOrDefault(user, Map.of());
        return programmesOf(LocalDate.now(ZONE), SEARCH_DAYS, p -> subs.containsKey(p.getJSONObject("_links")
                .getJSONObject("tv:subscribed_programme").getString("href")) || subs.containsKey(serialPath(p.getLong("id"))));
    }

    private interface Filter {
        boolean test(JSONObject programme) throws JSONException;
    }

    /** Programmes of all channels on the given days that pass the filter, each with its channel, by time. */
    private JSONObject programmesOf(LocalDate day, int days, Filter filter) throws JSONException {
        final List<JSONObject> list = new ArrayList<>();
        final long from = day.atStartOfDay(ZONE).toEpochSecond(), to = day.plusDays(days).atStartOfDay(ZONE).toEpochSecond();
        for (long id : channels.keySet())
            for (JSONObject p : programmes(id, from, to))
                if (p.getLong("time_from") >= from && filter.test(p)) list.add(withChannel(p, id));
        list.sort(Comparator.comparingLong(p -> p.optLong("time_from")));
        return embedded("tv:programme", list);
    }

    /** Programmes of a channel overlapping [from, to) (epoch seconds). */
    private List<JSONObject> programmes(long channelId, long from, long to) throws JSONException {
        final List<JSONObject> list = new ArrayList<>();
        final JSONArray plan = channels.get(channelId).getJSONArray("plan");
        final LocalDate last = Instant.ofEpochSecond(to).atZone(ZONE).toLocalDate();
        for (LocalDate d = Instant.ofEpochSecond(from).atZone(ZONE).toLocalDate().minusDays(1); !d.isAfter(last); d = d.plusDays(1))
            for (int slot = 0; slot < plan.length(); slot++) {
                final JSONObject p = programme(channelId, d, slot);
                if (p.getLong("time_to") > from && p.getLong("time_from") < to) list.add(p);
            }
        return list;
    }

    /** The programme in the plan's slot on the day; its id tells channel, day and slot. */
    private JSONObject programme(long channelId, LocalDate day, int slot) throws JSONException {
        final JSONArray plan = channels.get(channelId).getJSONArray("plan");
        final JSONObject e = plan.getJSONObject(slot);
        final long id = (channelId * 100_000L + day.toEpochDay()) * 100 + slot;
        final long end = slot + 1 < plan.length() ? start(day, plan, slot + 1) : start(day.plusDays(1), plan, 0);
        final JSONObject p = new JSONObject().put("id", id).put("name", e.getString("name")).put("type", e.getString("type"))
                .put("short_description", e.getString("description")).put("special_flag", "")
                .put("time_from", start(day, plan, slot)).put("time_to", end).put("has_trailers", false)
                .put("tip", e.optBoolean("tip")).put("premiere", e.optBoolean("premiere")).put("live", e.optBoolean("live"))
                .put("sign_language", false).put("pictures", new JSONArray())
                .put("_links", new JSONObject().put("self", link("/programmes/" + id, false))
                        .put("tv:subscribed_programme", link("/programmes/" + id + "/subscription", false)));
        if (e.has("serial")) {
            final long serial = e.getLong("serial");
            p.put("_embedded", new JSONObject().put("tv:serial", new JSONArray().put(new JSONObject().put("id", serial)
                    .put("_links", new JSONObject().put("tv:subscribed_serial", link("/serials/" + serial + "/subscription", false))))));
        }
        return p;
    }

    private static long start(LocalDate day, JSONArray plan, int slot) throws JSONException {
        return day.atTime(LocalTime.parse(plan.getJSONObject(slot).getString("at"))).atZone(ZONE).toEpochSecond();
    }

    private JSONObject detail(long id) throws JSONException {
        final long channelId = id / 10_000_000L;
        LocalDate day = LocalDate.ofEpochDay(id / 100 % 100_000L);
        int slot = (int) (id % 100);
        if (!channels.containsKey(channelId)) return null;
        final JSONArray plan = channels.get(channelId).getJSONArray("plan");
        if (slot >= plan.length()) return null;
        final JSONObject e = plan.getJSONObject(slot), p = withChannel(programme(channelId, day, slot), channelId);
        p.put("long_description", e.getString("description"));
        final JSONObject more = e.optJSONObject("detail");
        for (Iterator<String> keys = more != null ? more.keys() : Collections.emptyIterator(); keys.hasNext(); ) {
            final String key = keys.next();
            p.put(key, more.get(key));
        }
        final JSONArray pictures = new JSONArray();
        for (int i = 0; i < e.optInt("pictures"); i++) pictures.put(new JSONObject().put("url", url().substring(5) + "/pictures/" + id + "-" + i + ".jpg"));
        p.put("pictures", pictures).put("canonical_url", url() + "/porady/" + id);
        final JSONArray following = new JSONArray();
        for (int i = 0; i < 3; i++) {
            if (++slot == plan.length()) {
                slot = 0;
                day = day.plusDays(1);
            }
            following.put(withChannel(programme(channelId, day, slot), channelId));
        }
        p.getJSONObject("_embedded").put("tv:following_programme", following);
        return p;
    }

    private JSONObject subscription(String user, String path, String method, JSONObject in) throws JSONException {
        final Map<String, JSONObject> subs = subscriptions.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
        if (method.equals("POST")) {
            subs.put(path, new JSONObject().put("subscribed", true).put("email", in.optBoolean("email"))
                    .put("mobile_app", in.optBoolean("mobile_app"))
                    .put("notification_time_advance", in.optLong("notification_time_advance")).put("_links", new JSONObject()));
        } else if (method.equals("DELETE")) {
            subs.remove(path);
        }
        final Matcher m = SUBSCRIPTION.matcher(path);
        // A programme of a subscribed serial counts as subscribed, as in subscribed_programmes.
        return subs.getOrDefault(path, m.matches() && m.group(1).equals("programmes")
                ? subs.getOrDefault(serialPath(Long.parseLong(m.group(2))), unsubscribed()) : unsubscribed());
    }

    private JSONObject subscribedProgrammes(String user, String ids) throws JSONException {
        final Map<String, JSONObject> subs = subscriptions.getOrDefault(user, Map.of());
        final List<JSONObject> list = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (id.isEmpty()) continue;
            final JSONObject own = subs.get("/programmes/" + id + "/subscription");
            list.add(own != null ? own : subs.getOrDefault(serialPath(Long.parseLong(id)), unsubscribed()));
        }
        return embedded("tv:subscribed_programme", list);
    }

    /** The subscription path of the programme's serial, or "" when it has none. */
    private String serialPath(long id) throws JSONException {
        final JSONObject channel = channels.get(id / 10_000_000L);
        final JSONArray plan = channel == null ? new JSONArray() : channel.getJSONArray("plan");
        final int slot = (int) (id % 100);
        return slot < plan.length() && plan.getJSONObject(slot).has("serial")
                ? "/serials/" + plan.getJSONObject(slot).getLong("serial") + "/subscription" : "";
    }

    private JSONObject user(String user) throws JSONException {
        final JSONObject profile = profiles.getOrDefault(user, new JSONObject());
        return new JSONObject().put("is_migrated", true)
                .put("app_notify_timebefore", data.getJSONArray("time_advance_choices").getInt(0)).put("default_page", profile.optString("default_page"))
                .put("subscribed_channels", userChannels.getOrDefault(user, profile.has("subscribed_channels")
                        ? profile.getJSONArray("subscribed_channels") : data.getJSONArray("default_channels")))
                .put("_links", new JSONObject().put("self", link("/user", false)).put("tv:user_programmes", link("/user/programmes", false)));
    }

    private JSONObject channel(long id) throws JSONException {
        final JSONObject c = channels.get(id);
        return new JSONObject().put("id", id).put("name", c.getString("name")).put("icon", "")
                .put("_links", new JSONObject().put("tv:schedule", link("/channels/" + id + "/schedule{?timestamp_from,timestamp_to}", true)));
    }

    private JSONObject withChannel(JSONObject programme, long channelId) throws JSONException {
        if (!programme.has("_embedded")) programme.put("_embedded", new JSONObject());
        programme.getJSONObject("_embedded").put("tv:channel", new JSONArray().put(channel(channelId)));
        return programme;
    }

    private static JSONObject unsubscribed() throws JSONException {
        return new JSONObject().put("subscribed", false).put("email", false).put("mobile_app", false).put("_links", new JSONObject());
    }

    private static JSONObject embedded(String key, List<JSONObject> list) throws JSONException {
        return new JSONObject().put("_embedded", new JSONObject().put(key, new JSONArray(list))).put("_links", new JSONObject());
    }

    private static JSONObject link(String href, boolean templated) throws JSONException {
        return new JSONObject().put("href", href).put("templated", templated);
    }

    private static Map<String, String> query(String raw) {
        final Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                final int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }
}
