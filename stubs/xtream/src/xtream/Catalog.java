// Part of the stand-in for an IPTV server (see XtreamServer): builds every answer from the data
// file and the request.
package xtream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data: users, live / vod / series categories, live streams with their programmes,
 * films and series with their info and episodes. Times in the data are relative to now (days for
 * accounts and films, minutes from the start of the current hour for programmes); answers give
 * them in UTC.
 */
class Catalog {
    // EPG listings' start / end, and XMLTV's start / stop
    static final DateTimeFormatter LISTING_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = 86400;

    private final JsonObject data;

    private Catalog(JsonObject data) {
        this.data = data;
    }

    static Catalog load(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return new Catalog(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    private JsonArray list(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    // A copy of the object o holds under name, or an empty one
    private static JsonObject child(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonObject(name).deepCopy() : new JsonObject();
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    // The entry of the list whose key equals id (numbers and strings compare as text)
    private JsonObject find(JsonArray entries, String key, String id) {
        for (JsonElement e : entries) {
            if (text(e.getAsJsonObject(), key).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject user(String username, String password) {
        JsonObject user = find(list("users"), "username", String.valueOf(username));
        return user != null && text(user, "password").equals(password) ? user : null;
    }

    // Days from now of an account date; 0 when the data gives none
    private static long days(JsonObject user, String name) {
        return user.has(name) ? user.get(name).getAsLong() : 0;
    }

    // The data's status, or "Expired" once the expiry date has passed
    private static String status(JsonObject user) {
        return days(user, "expires_days") < 0 ? "Expired" : text(user, "status");
    }

    // Known user, right password, and an active account
    boolean authorized(String username, String password) {
        JsonObject user = user(username, password);
        return user != null && status(user).equals("Active");
    }

    /**
     * The player_api.php answer, or null for an unknown action. A wrong user or password, and any
     * action of an account that is not active, gets the protocol's refusal {"user_info":{"auth":0}}.
     */
    String playerApi(Map<String, String> query, String base, Instant now) {
        String action = query.getOrDefault("action", "");
        JsonObject user = user(query.get("username"), query.get("password"));
        JsonElement answer;
        if (user == null || (!action.isEmpty() && !status(user).equals("Active"))) {
            JsonObject refused = new JsonObject();
            refused.addProperty("auth", 0);
            JsonObject reply = new JsonObject();
            reply.add("user_info", refused);
            answer = reply;
        } else if (action.isEmpty()) {
            answer = account(user, now);
        } else if (action.equals("get_live_categories")) {
            answer = list("live_categories");
        } else if (action.equals("get_vod_categories")) {
            answer = list("vod_categories");
        } else if (action.equals("get_series_categories")) {
            answer = list("series_categories");
        } else if (action.equals("get_live_streams")) {
            answer = streams(list("live_streams"), "live", query.get("category_id"), now);
        } else if (action.equals("get_vod_streams")) {
            answer = streams(list("vod_streams"), "movie", query.get("category_id"), now);
        } else if (action.equals("get_series")) {
            answer = streams(list("series"), "series", query.get("category_id"), now);
        } else if (action.equals("get_vod_info")) {
            answer = vodInfo(query.get("vod_id"), now);
        } else if (action.equals("get_series_info")) {
            answer = seriesInfo(query.get("series_id"));
        } else if (action.equals("get_short_epg")) {
            answer = listings(query.get("stream_id"), Integer.parseInt(query.getOrDefault("limit", "4")), now);
        } else if (action.equals("get_simple_data_table")) {
            answer = listings(query.get("stream_id"), -1, now);
        } else {
            return null;
        }
        return GSON.toJson(linked(answer, base));
    }

    // user_info as the app reads it: created_at and exp_date are unix seconds, as strings
    private static JsonObject account(JsonObject user, Instant now) {
        JsonObject info = new JsonObject();
        info.addProperty("username", text(user, "username"));
        info.addProperty("password", text(user, "password"));
        info.addProperty("auth", 1);
        info.addProperty("status", status(user));
        info.addProperty("created_at", String.valueOf(now.getEpochSecond() + days(user, "created_days") * DAY));
        info.addProperty("exp_date", String.valueOf(now.getEpochSecond() + days(user, "expires_days") * DAY));
        info.addProperty("max_connections", text(user, "max_connections"));
        info.addProperty("active_cons", text(user, "active_cons"));
        JsonObject server = new JsonObject();
        server.addProperty("timezone", "UTC");
        server.addProperty("timestamp_now", now.getEpochSecond());
        server.addProperty("time_now", LISTING_TIME.format(now));
        JsonObject reply = new JsonObject();
        reply.add("user_info", info);
        reply.add("server_info", server);
        return reply;
    }

    /**
     * The entries of a category (all of them without category_id, or with "0", which the app
     * sends for its "All" entry), as the stream lists show them: the data's fields less the ones
     * kept for other answers, with num, stream_type and, for films, added as unix seconds.
     */
    private static JsonArray streams(JsonArray entries, String type, String categoryId, Instant now) {
        JsonArray answer = new JsonArray();
        int num = 0;
        for (JsonElement e : entries) {
            num++;
            JsonObject entry = e.getAsJsonObject();
            if (categoryId == null || categoryId.isEmpty() || categoryId.equals("0") || text(entry, "category_id").equals(categoryId)) {
                answer.add(shown(entry, type, num, now));
            }
        }
        return answer;
    }

    private static JsonObject shown(JsonObject entry, String type, int num, Instant now) {
        JsonObject shown = new JsonObject();
        shown.addProperty("num", num);
        shown.addProperty("stream_type", type);
        for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
            switch (field.getKey()) {
                case "size": case "programmes": case "info": case "seasons":
                    break;
                case "added_days":
                    shown.addProperty("added", String.valueOf(now.getEpochSecond() + field.getValue().getAsLong() * DAY));
                    break;
                default:
                    shown.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        return shown;
    }

    // info: the film's info fields with its name and image; movie_data: its entry of the list
    private JsonObject vodInfo(String vodId, Instant now) {
        JsonObject film = find(list("vod_streams"), "stream_id", String.valueOf(vodId));
        JsonObject reply = new JsonObject();
        if (film == null) {
            reply.add("info", new JsonArray());
            reply.add("movie_data", new JsonArray());
            return reply;
        }
        JsonObject info = child(film, "info");
        info.addProperty("name", text(film, "name"));
        info.addProperty("movie_image", text(film, "stream_icon"));
        reply.add("info", info);
        JsonObject movieData = shown(film, "movie", 0, now);
        movieData.remove("num");
        reply.add("movie_data", movieData);
        return reply;
    }

    // info: the series' info fields with its list fields; episodes: per season number, numbered
    private JsonObject seriesInfo(String seriesId) {
        JsonObject series = find(list("series"), "series_id", String.valueOf(seriesId));
        JsonObject reply = new JsonObject();
        if (series == null) {
            reply.add("info", new JsonArray());
            reply.add("episodes", new JsonArray());
            return reply;
        }
        JsonObject info = child(series, "info");
        for (String field : new String[]{"name", "cover", "director", "rating", "category_id"}) {
            info.addProperty(field, text(series, field));
        }
        JsonObject episodes = new JsonObject();
        for (Map.Entry<String, JsonElement> season : child(series, "seasons").entrySet()) {
            JsonArray shown = new JsonArray();
            int num = 0;
            for (JsonElement e : season.getValue().getAsJsonArray()) {
                JsonObject episode = e.getAsJsonObject().deepCopy();
                episode.remove("size");
                episode.addProperty("episode_num", ++num);
                episode.addProperty("season", Integer.parseInt(season.getKey()));
                shown.add(episode);
            }
            episodes.add(season.getKey(), shown);
        }
        reply.add("info", info);
        reply.add("episodes", episodes);
        return reply;
    }

    private record Programme(String id, String channel, Instant start, Instant stop, String title, String description) {
    }

    // A channel's programmes in time order; their offsets count from the start of the current hour
    private static List<Programme> programmes(JsonObject channel, Instant now) {
        Instant hour = now.truncatedTo(ChronoUnit.HOURS);
        List<Programme> programmes = new ArrayList<>();
        JsonArray given = channel.has("programmes") ? channel.getAsJsonArray("programmes") : new JsonArray();
        for (int i = 0; i < given.size(); i++) {
            JsonObject p = given.get(i).getAsJsonObject();
            programmes.add(new Programme(
                    String.valueOf(channel.get("stream_id").getAsLong() * 1000 + i + 1),
                    text(channel, "epg_channel_id"),
                    hour.plus(p.get("start_minutes").getAsLong(), ChronoUnit.MINUTES),
                    hour.plus(p.get("stop_minutes").getAsLong(), ChronoUnit.MINUTES),
                    text(p, "title"), text(p, "description")));
        }
        programmes.sort(Comparator.comparing(Programme::start));
        return programmes;
    }

    /**
     * epg_listings of a channel: with a limit (get_short_epg), the current and next ones not yet
     * ended; without (get_simple_data_table, limit -1), all, each with now_playing. Title and
     * description are Base64, start and end "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    private JsonObject listings(String streamId, int limit, Instant now) {
        JsonObject channel = find(list("live_streams"), "stream_id", String.valueOf(streamId));
        JsonArray listings = new JsonArray();
        for (Programme p : channel == null ? List.<Programme>of() : programmes(channel, now)) {
            boolean playing = !p.start().isAfter(now) && p.stop().isAfter(now);
            if (limit >= 0 && (listings.size() >= limit || !p.stop().isAfter(now))) continue;
            JsonObject listing = new JsonObject();
            listing.addProperty("id", p.id());
            listing.addProperty("title", base64(p.title()));
            listing.addProperty("description", base64(p.description()));
            listing.addProperty("start", LISTING_TIME.format(p.start()));
            listing.addProperty("end", LISTING_TIME.format(p.stop()));
            listing.addProperty("channel_id", p.channel());
            listing.addProperty("start_timestamp", String.valueOf(p.start().getEpochSecond()));
            listing.addProperty("stop_timestamp", String.valueOf(p.stop().getEpochSecond()));
            if (limit < 0) listing.addProperty("now_playing", playing ? 1 : 0);
            listings.add(listing);
        }
        JsonObject reply = new JsonObject();
        reply.add("epg_listings", listings);
        return reply;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The XMLTV guide of every live stream that has an epg_channel_id: a channel element with its
     * display-name (the stream's name) and icon, then its programmes with start, stop and channel
     * in "yyyyMMddHHmmss +0000", each with title and desc.
     */
    String guide(String base, Instant now) {
        Map<String, JsonObject> channels = new LinkedHashMap<>();
        for (JsonElement e : list("live_streams")) {
            JsonObject channel = e.getAsJsonObject();
            if (!text(channel, "epg_channel_id").isEmpty()) channels.putIfAbsent(text(channel, "epg_channel_id"), channel);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"xtream stand-in\">\n");
        for (Map.Entry<String, JsonObject> c : channels.entrySet()) {
            xml.append("  <channel id=\"").append(escape(c.getKey())).append("\">\n    <display-name>")
                    .append(escape(text(c.getValue(), "name"))).append("</display-name>\n");
            String icon = linked(c.getValue().get("stream_icon"), base).getAsString();
            if (!icon.isEmpty()) xml.append("    <icon src=\"").append(escape(icon)).append("\"/>\n");
            xml.append("  </channel>\n");
        }
        for (JsonObject channel : channels.values()) {
            for (Programme p : programmes(channel, now)) {
                xml.append("  <programme start=\"").append(XMLTV_TIME.format(p.start()))
                        .append("\" stop=\"").append(XMLTV_TIME.format(p.stop()))
                        .append("\" channel=\"").append(escape(p.channel())).append("\">\n    <title>")
                        .append(escape(p.title())).append("</title>\n    <desc>")
                        .append(escape(p.description())).append("</desc>\n  </programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Image paths in the data ("images/...") become links to this server, as seen by the client.
     */
    private static JsonElement linked(JsonElement element, String base) {
        if (element == null) return new JsonPrimitive("");
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("images/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray linked = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) linked.add(linked(e, base));
            return linked;
        }
        if (element.isJsonObject()) {
            JsonObject linked = new JsonObject();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                linked.add(field.getKey(), linked(field.getValue(), base));
            }
            return linked;
        }
        return element;
    }

    /**
     * The byte count of a live stream, film (movie) or episode (series) by its id, or -1 when there
     * is none. A stream without "size" has 1 MiB.
     */
    long streamSize(String type, String id) {
        JsonObject stream = null;
        if (type.equals("live")) stream = find(list("live_streams"), "stream_id", id);
        if (type.equals("movie")) stream = find(list("vod_streams"), "stream_id", id);
        if (type.equals("series")) {
            for (JsonElement s : list("series")) {
                for (Map.Entry<String, JsonElement> season : child(s.getAsJsonObject(), "seasons").entrySet()) {
                    if (stream == null) stream = find(season.getValue().getAsJsonArray(), "id", id);
                }
            }
        }
        if (stream == null) return -1;
        return stream.has("size") ? stream.get("size").getAsLong() : 1 << 20;
    }
}
