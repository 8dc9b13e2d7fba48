/*
 * Stands in for the DraneTec API server (the part of StandInServer under /dranetec/): users, push
 * tokens, heartbeat, sdk config, bulk events, actions and their tracking, placeline, place search,
 * ETA, mock routes and device-log uploads, all kept in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import static standin.StandInServer.Reply;
import static standin.StandInServer.Req;
import static standin.StandInServer.array;
import static standin.StandInServer.child;
import static standin.StandInServer.distance;
import static standin.StandInServer.encodePolyline;
import static standin.StandInServer.encodeTimeAwarePolyline;
import static standin.StandInServer.geoJson;
import static standin.StandInServer.isEmpty;
import static standin.StandInServer.iso;
import static standin.StandInServer.now;
import static standin.StandInServer.latLng;
import static standin.StandInServer.obj;
import static standin.StandInServer.ok;
import static standin.StandInServer.parseLatLng;
import static standin.StandInServer.parseTime;
import static standin.StandInServer.speed;
import static standin.StandInServer.str;

final class DraneTecApi {

    /** Below this speed (m/s) between two fixes with no reported activity the user stands still. */
    private static final double STOP_SPEED = 0.5;
    /** Below this speed (m/s), and at or above STOP_SPEED, the user walks; above it, drives. */
    private static final double WALK_SPEED = 2.5;
    private static final double STEP_LENGTH = 0.75;
    private static final double ARRIVED_METERS = 100;
    private static final double ARRIVING_METERS = 1000;

    private final StandInServer mServer;
    final Map<String, UserState> mUsers = new LinkedHashMap<>();
    final Map<String, JsonObject> mActions = new LinkedHashMap<>();
    private final List<JsonObject> mSentPlaces = new ArrayList<>();
    final List<JsonObject> mLogUploads = new ArrayList<>();

    static final class UserState {
        final JsonObject fields = new JsonObject();
        JsonObject config;
        final List<JsonObject> events = new ArrayList<>();
        JsonObject location;
        long locationAt = Long.MIN_VALUE;
        JsonObject activity;
        final JsonObject health = new JsonObject();
        String deviceId;
        final List<JsonObject> serverEvents = new ArrayList<>();
        long heartbeatAt = -1;
    }

    DraneTecApi(StandInServer server) {
        mServer = server;
    }

    Reply handle(Req r) throws IOException {
        List<String> s = r.seg;
        if (s.size() < 3 || !s.get(0).equals("api")) return null;
        List<String> rest = s.subList(3, s.size());
        switch (s.get(2)) {
            case "users":
                return users(r, rest);
            case "gcmdevices":
                return pushToken(r);
            case "sdk_heartbeat":
                return heartbeat(r);
            case "sdk_config":
                return config(r.query.get("user_id"));
            case "sdk_data":
                return bulk(r);
            case "actions":
                return actions(r, rest);
            case "logs_file":
                return logs(r);
            case "places":
                return placeSearch(r);
            case "eta":
                return eta(r);
            case "mock_route":
                return mockRoute(r);
            default:
                return null;
        }
    }

    private static Reply error(int status, String detail) {
        return new Reply(status, obj("detail", detail));
    }

    /** A PATCH, or a POST that names PATCH in X-HTTP-Method-Override (as the SDK sends it). */
    private static boolean isPatch(Req r) {
        return r.method.equals("PATCH") || (r.method.equals("POST")
                && "PATCH".equalsIgnoreCase(r.exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override")));
    }

    //<editor-fold desc="Users">

    private Reply users(Req r, List<String> rest) {
        if (rest.isEmpty()) {
            JsonArray results = new JsonArray();
            for (UserState u : mUsers.values()) {
                if (String.valueOf(r.query.get("unique_id")).equals(str(u.fields, "unique_id"))) results.add(user(u));
            }
            return ok(obj("count", results.size(), "results", results));
        }
        if (rest.get(0).equals("get_or_create")) {
            JsonObject params = r.jsonObject();
            String id = str(params, "id");
            UserState u = id == null ? null : mUsers.get(id);
            boolean created = u == null;
            if (created) u = createUser(isEmpty(id) ? UUID.randomUUID().toString() : id, params);
            return new Reply(created ? 201 : 200, user(u));
        }
        UserState u = mUsers.get(rest.get(0));
        if (u == null) return error(404, "User does not exist");
        if (rest.size() == 1) {
            if (isPatch(r)) {
                for (Map.Entry<String, JsonElement> e : r.jsonObject().entrySet()) {
                    if (!e.getKey().equals("id")) u.fields.add(e.getKey(), e.getValue());
                }
            }
            return ok(user(u));
        }
        switch (rest.get(1)) {
            case "placeline":
                return ok(placeline(u, r));
            case "actions":
                return ok(results(select(u, null, null, true)));
            case "cancel_actions":
                return finish(select(u, r.query.get("action_unique_id"), r.query.get("action_collection_id"), true), "canceled", null);
            case "complete_actions":
                return finish(select(u, r.query.get("action_unique_id"), r.query.get("action_collection_id"), true),
                        "completed", r.jsonObject());
            default:
                return null;
        }
    }

    UserState createUser(String id, JsonObject params) {
        UserState u = new UserState();
        for (Map.Entry<String, JsonElement> e : params.entrySet()) u.fields.add(e.getKey(), e.getValue());
        u.fields.addProperty("id", id);
        u.fields.addProperty("created_at", iso(now()));
        mUsers.put(id, u);
        return u;
    }

    /** Moves a user to a location, as a location event recorded now would. */
    void setLocation(UserState u, double lat, double lng) {
        long now = now();
        u.location = obj("location", geoJson(lat, lng), "recorded_at", iso(now));
        u.locationAt = now;
    }

    JsonObject user(UserState u) {
        JsonObject out = u.fields.deepCopy();
        long lastSeen = Math.max(u.heartbeatAt, u.locationAt);
        String updated = lastSeen <= 0 ? "never" : ((now() - lastSeen) / 60000) + " min ago";
        out.add("display", obj("status_text", u.activity == null ? "unknown" : str(u.activity, "type"),
                "last_updated_text", updated, "is_warning", false));
        if (u.heartbeatAt > 0) out.addProperty("last_heartbeat_at", iso(u.heartbeatAt));
        if (u.location != null) out.add("last_location", u.location);
        return out;
    }

    private Reply pushToken(Req r) {
        JsonObject token = r.jsonObject();
        UserState u = mUsers.get(str(token, "user_id"));
        if (u == null) return error(400, "User does not exist");
        u.deviceId = str(token, "device_id");
        return new Reply(201, token);
    }

    /** Records the heartbeat and answers (and clears) the user's pending server events. */
    private Reply heartbeat(Req r) {
        UserState u = mUsers.get(str(r.jsonObject(), "user_id"));
        JsonArray events = new JsonArray();
        if (u != null) {
            u.heartbeatAt = now();
            for (JsonObject e : u.serverEvents) events.add(e);
            u.serverEvents.clear();
        }
        return ok(obj("server_events", events));
    }

    /**
     * The user's config, made once: events every 300 s, or every 30 s for a 600 s TTL once someone
     * tracks the user's actions (server.state consumption); tracking follows pending actions.
     */
    private Reply config(String userId) {
        UserState u = mUsers.get(userId);
        if (u == null) return error(404, "User does not exist");
        if (u.config == null) {
            JsonObject collection = obj("location.collection_frequency", 10, "location.displacement", 30,
                    "activity.collection_frequency", 5);
            JsonObject transmission = obj("batch_duration", 300, "batch_size", 50, "preferred_channel", "http",
                    "ttl", -1, "flush", false);
            u.config = obj("id", "config-" + userId, "user_id", userId, "sdk_config", obj(
                    "collection_rules", obj("default_rule", collection, "predicates", new JsonArray()),
                    "transmission_rules", obj("default_rule", transmission, "predicates", array(obj(
                            "eq server.state consumption", obj("transmission_control", obj("batch_duration", 30,
                                    "batch_size", 50, "preferred_channel", "http", "ttl", 600, "flush", false))))),
                    "tracking_rules", obj("default_rule", obj("auto", false), "predicates", new JsonArray())));
        }
        return ok(u.config);
    }

    //</editor-fold>

    //<editor-fold desc="Events">

    /**
     * Stores a batch of events. Events from a device other than the one that last registered the
     * user's push token get 403 {"detail": "Invalid tracking session", "code": "invalid_tracking_session"}:
     * the user signed in elsewhere. Otherwise any invalid event makes a 400 whose body holds one
     * object per posted event ({} when valid) and nothing is stored.
     */
    private Reply bulk(Req r) {
        JsonElement body = r.json();
        if (!body.isJsonArray()) return error(400, "Expected a list of events");
        JsonArray errors = new JsonArray();
        boolean invalid = false;
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject event = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            UserState u = mUsers.get(str(event, "user_id"));
            String device = str(event, "device_id");
            if (u != null && u.deviceId != null && device != null && !device.equals(u.deviceId)) {
                return new Reply(403, obj("detail", "Invalid tracking session", "code", "invalid_tracking_session"));
            }
            JsonObject error = new JsonObject();
            if (u == null) error.add("user_id", array("User does not exist"));
            if (isEmpty(str(event, "event_type"))) error.add("event_type", array("This field is required."));
            if (parseTime(str(event, "recorded_at")) < 0) error.add("recorded_at", array("Invalid datetime."));
            invalid |= error.size() > 0;
            errors.add(error);
        }
        if (invalid) return new Reply(400, errors);
        for (JsonElement e : body.getAsJsonArray()) apply(e.getAsJsonObject());
        return new Reply(201, new JsonArray());
    }

    /** An event moves its user's last location, activity and health; action.completed completes. */
    private void apply(JsonObject event) {
        UserState u = mUsers.get(str(event, "user_id"));
        u.events.add(event);
        long at = parseTime(str(event, "recorded_at"));
        JsonObject location = child(event, "location");
        if (location != null && latLng(location) != null && at >= u.locationAt) {
            u.location = location;
            u.locationAt = at;
        }
        String type = str(event, "event_type");
        JsonObject data = child(event, "data");
        if (type.startsWith("activity.") && data != null && data.has("type")) u.activity = data;
        JsonObject health = child(event, "device_health");
        if (health != null) {
            for (Map.Entry<String, JsonElement> h : health.entrySet()) u.health.add(h.getKey(), h.getValue());
        }
        if (type.equals("action.completed") && data != null) {
            JsonObject a = mActions.get(str(data, "action_id"));
            if (a == null) {
                a = select(u, str(data, "unique_id"), null, true).stream().findFirst().orElse(null);
            }
            if (a != null && isActive(a)) {
                complete(a, "completed", at, location);
            }
        }
    }

    /** Location fixes of a user between two times (inclusive), oldest first, as {lat, lng, millis}. */
    private List<double[]> track(UserState u, long from, long to) {
        List<double[]> points = new ArrayList<>();
        for (JsonObject e : u.events) {
            double[] ll = latLng(child(e, "location"));
            long t = parseTime(str(e, "recorded_at"));
            if (ll != null && t >= from && t <= to) points.add(new double[]{ll[0], ll[1], t});
        }
        points.sort((a, b) -> Double.compare(a[2], b[2]));
        return points;
    }

    private static double length(List<double[]> points) {
        double meters = 0;
        for (int i = 1; i < points.size(); i++) {
            meters += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return meters;
    }

    //</editor-fold>

    //<editor-fold desc="Actions">

    private Reply actions(Req r, List<String> rest) {
        if (rest.isEmpty()) {
            if (r.method.equals("POST")) return createAction(r.jsonObject());
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : mActions.values()) {
                if (matches(a, "short_code", r.query.get("short_code")) && matches(a, "unique_id", r.query.get("unique_id"))
                        && matches(a, "collection_id", r.query.get("collection_id")) && matches(a, "type", r.query.get("type"))) {
                    found.add(a);
                }
            }
            return ok(results(found));
        }
        if (rest.get(0).equals("track")) return ok(results(trackActions(r)));
        if (rest.get(0).equals("edit_destination")) {
            List<JsonObject> found = select(null, null, r.query.get("action_collection_id"), true);
            if (found.isEmpty()) return error(404, "No active action with this collection_id");
            for (JsonObject a : found) update(a, r.jsonObject());
            return ok(results(found));
        }
        JsonObject a = mActions.get(rest.get(0));
        if (a == null) return error(404, "Action does not exist");
        String op = rest.size() > 1 ? rest.get(1) : "";
        switch (op) {
            case "":
                if (isPatch(r)) update(a, r.jsonObject());
                return ok(render(a));
            case "polyline":
                return ok(obj("time_aware_polyline", render(a).get("location_time_series")));
            case "cancel":
            case "complete":
                if (!isActive(a)) return error(400, "Action is already " + str(a, "status"));
                return ok(render(finishOne(a, op.equals("cancel") ? "canceled" : "completed", r.jsonObject())));
            default:
                return null;
        }
    }

    private static boolean matches(JsonObject a, String key, String wanted) {
        return wanted == null || wanted.equals(str(a, key));
    }

    JsonObject createActionRecord(JsonObject params) {
        long now = now();
        JsonObject a = new JsonObject();
        String id = UUID.randomUUID().toString();
        a.addProperty("id", id);
        a.addProperty("short_code", id.replace("-", "").substring(0, 8).toUpperCase(Locale.US));
        a.addProperty("tracking_url", "http://localhost:" + mServer.getPort() + "/dranetec/track/" + str(a, "short_code"));
        a.addProperty("status", "created");
        a.addProperty("created_at", iso(now));
        a.addProperty("is_autocomplete_at_expected_place", false);
        a.addProperty("is_autocomplete_at_creation", false);
        update(a, params);
        UserState u = mUsers.get(str(a, "user_id"));
        double[] start = u == null ? null : latLng(u.location);
        if (start != null) {
            JsonObject startPlace = mServer.nearestPlace(start[0], start[1]);
            a.add("started_place", StandInServer.place(null, str(startPlace, "name"), str(startPlace, "address"), start[0], start[1]));
            double[] to = latLng(child(a, "expected_place"));
            if (to != null) {
                double meters = distance(start[0], start[1], to[0], to[1]);
                a.addProperty("shortest_distance", Math.round(meters));
                a.addProperty("eta_at_creation", iso(now + Math.round(meters / speed(null) * 1000)));
            }
        }
        mActions.put(id, a);
        return a;
    }

    private Reply createAction(JsonObject params) {
        if (!mUsers.containsKey(str(params, "user_id"))) {
            return new Reply(400, obj("user_id", array("User does not exist")));
        }
        if (params.has("expected_place_id") && !params.has("expected_place")) {
            JsonObject place = knownPlace(str(params, "expected_place_id"));
            if (place == null) return new Reply(400, obj("expected_place_id", array("Place does not exist")));
            params.add("expected_place", place);
        }
        return new Reply(201, render(createActionRecord(params)));
    }

    /** Copies the given action parameters; a sent place becomes a known place for place search. */
    private void update(JsonObject a, JsonObject params) {
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            if (!e.getValue().isJsonNull()) a.add(e.getKey(), e.getValue());
        }
        JsonObject place = child(params, "expected_place");
        if (place != null && latLng(place) != null) {
            if (!place.has("id")) place.addProperty("id", "place-" + UUID.randomUUID());
            if (!isEmpty(str(place, "name")) || !isEmpty(str(place, "address"))) mSentPlaces.add(place);
        }
        a.addProperty("updated_at", iso(now()));
    }

    private JsonObject knownPlace(String id) {
        for (List<JsonObject> list : Arrays.asList(mServer.mPlaces, mSentPlaces)) {
            for (JsonObject p : list) {
                if (id != null && id.equals(str(p, "id"))) return p;
            }
        }
        return null;
    }

    /** Actions of a user (any user if null), by unique or collection id if given, active only if asked. */
    private List<JsonObject> select(UserState u, String uniqueId, String collectionId, boolean activeOnly) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : mActions.values()) {
            if ((u == null || str(u.fields, "id").equals(str(a, "user_id"))) && matches(a, "unique_id", uniqueId)
                    && matches(a, "collection_id", collectionId) && (!activeOnly || isActive(a))) {
                found.add(a);
            }
        }
        return found;
    }

    boolean isActive(JsonObject a) {
        int cancelAfter = a.has("autocancel_after") ? a.get("autocancel_after").getAsInt() : 0;
        if ("created".equals(str(a, "status")) && cancelAfter > 0
                && now() > parseTime(str(a, "created_at")) + cancelAfter * 60000L) {
            a.addProperty("status", "autocanceled");
        }
        return "created".equals(str(a, "status"));
    }

    private Reply finish(List<JsonObject> found, String status, JsonObject completion) {
        if (found.isEmpty()) return error(404, "No active action matches");
        for (JsonObject a : found) finishOne(a, status, completion);
        return ok(results(found));
    }

    private JsonObject finishOne(JsonObject a, String status, JsonObject completion) {
        long at = completion == null ? -1 : parseTime(str(completion, "completed_at"));
        complete(a, status, at < 0 ? now() : at, child(completion, "location"));
        return a;
    }

    /** Ends an action as completed or canceled at a time, where the user was (or is). */
    void complete(JsonObject a, String status, long at, JsonObject location) {
        a.addProperty("status", status);
        a.addProperty("updated_at", iso(now()));
        if (!status.equals("completed")) return;
        a.addProperty("completed_at", iso(at));
        UserState u = mUsers.get(str(a, "user_id"));
        double[] ll = latLng(location != null ? location : u == null ? null : u.location);
        if (ll != null) {
            JsonObject near = mServer.nearestPlace(ll[0], ll[1]);
            a.add("completed_place", StandInServer.place(null, str(near, "name"), str(near, "address"), ll[0], ll[1]));
        }
    }

    /** The actions a track call names; each active one tells its user that consumption started. */
    private List<JsonObject> trackActions(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (String key : new String[]{"id", "short_code"}) {
            String list = r.query.get(key);
            if (list == null) continue;
            for (String value : list.split(",")) {
                for (JsonObject a : mActions.values()) {
                    if (!value.isEmpty() && value.equals(str(a, key)) && !found.contains(a)) found.add(a);
                }
            }
        }
        if (r.query.containsKey("unique_id") || r.query.containsKey("collection_id")) {
            found.addAll(select(null, r.query.get("unique_id"), r.query.get("collection_id"), false));
        }
        for (JsonObject a : found) {
            UserState u = mUsers.get(str(a, "user_id"));
            if (u != null && isActive(a)) {
                u.serverEvents.add(obj("event_type", "user.consumption_started", "meta_data", obj("action_id", str(a, "id"))));
            }
        }
        return found;
    }

    private JsonObject results(List<JsonObject> actions) {
        JsonArray out = new JsonArray();
        for (JsonObject a : actions) out.add(render(a));
        return obj("count", out.size(), "results", out);
    }

    /**
     * An action as the SDK reads it: the stored fields plus its user, the user's last location,
     * activity and health, the distance travelled and the route since creation, and, while active,
     * the remaining distance, the ETA and the arrival status.
     */
    JsonObject render(JsonObject a) {
        boolean active = isActive(a);
        JsonObject out = a.deepCopy();
        UserState u = mUsers.get(str(a, "user_id"));
        if (u == null) return out;
        JsonObject user = user(u);
        out.add("user", obj("id", str(user, "id"), "name", str(user, "name"), "phone", str(user, "phone"),
                "photo", str(user, "photo"), "display", user.get("display")));
        if (u.location != null) out.add("location", u.location);
        if (u.activity != null) {
            out.add("activity", obj("type", u.activity.get("type"), "started_at", u.activity.get("started_at"),
                    "ended_at", u.activity.get("ended_at"), "step_count", u.activity.get("step_count")));
        }
        out.add("health", health(u));
        long created = parseTime(str(a, "created_at"));
        long ended = active ? now() : Math.max(created, parseTime(str(a, "updated_at")));
        List<double[]> points = track(u, created, active ? Long.MAX_VALUE : ended);
        out.addProperty("distance", length(points));
        out.addProperty("duration", (ended - created) / 1000.0);
        out.addProperty("location_time_series", encodeTimeAwarePolyline(points));
        out.addProperty("route", encodePolyline(points));
        double[] at = latLng(u.location);
        double[] to = latLng(child(a, "expected_place"));
        String statusText = str(a, "status");
        if (active && at != null && to != null) {
            double remaining = distance(at[0], at[1], to[0], to[1]);
            long eta = now() + Math.round(remaining / speed(str(a, "vehicle_type")) * 1000);
            out.addProperty("remaining_distance", remaining);
            out.addProperty("eta", iso(eta));
            out.addProperty("expected_route", encodePolyline(Arrays.asList(at, to)));
            String arrival = remaining <= ARRIVED_METERS ? "arrived" : remaining <= ARRIVING_METERS ? "arriving" : "on_the_way";
            out.addProperty("arrival_status", arrival);
            statusText = arrival.replace('_', ' ');
            long expected = parseTime(str(a, "expected_at"));
            out.add("display", obj("distance_unit", "km", "status_text", statusText, "is_late", expected > 0 && eta > expected));
        } else {
            out.add("display", obj("distance_unit", "km", "status_text", statusText, "is_late", false));
        }
        return out;
    }

    private static JsonObject health(UserState u) {
        JsonObject h = u.health;
        JsonObject out = new JsonObject();
        if (h.has("battery_percentage")) out.addProperty("battery_percentage", Math.round(h.get("battery_percentage").getAsDouble()));
        if (h.has("charging_state")) out.add("battery_status", h.get("charging_state"));
        if (h.has("is_location_enabled")) {
            boolean on = h.get("is_location_enabled").getAsBoolean()
                    && (!h.has("has_location_permission") || h.get("has_location_permission").getAsBoolean());
            out.addProperty("location_status", on ? "location_available" : "location_not_available");
        }
        if (h.has("network_state")) {
            out.addProperty("network_status", "disconnected".equals(str(h, "network_state")) ? "network_offline" : "network_online");
        }
        return out;
    }

    //</editor-fold>

    //<editor-fold desc="Placeline">

    /**
     * The user's day from the stored events between min_recorded_at and max_recorded_at (or the
     * UTC day of date): each move between two fixes is typed by the activity reported at its end,
     * else by its speed, and runs of one type become stops, walks and drives.
     */
    private JsonObject placeline(UserState u, Req r) {
        long from = parseTime(r.query.get("min_recorded_at"));
        long to = parseTime(r.query.get("max_recorded_at"));
        if (from < 0 || to < 0) {
            from = dayStart(r.query.get("date"));
            to = from + 24 * 3600 * 1000L - 1;
        }
        List<double[]> points = track(u, from, to);
        // types.get(i): the type of the move from fix i to fix i + 1; the last fix takes the type before it.
        List<String> types = new ArrayList<>();
        types.add("stop");
        for (int i = 1; i < points.size(); i++) {
            double[] p = points.get(i - 1), q = points.get(i);
            String type = activityAt(u, (long) q[2]);
            if (type == null) {
                double speed = distance(p[0], p[1], q[0], q[1]) / Math.max(1, (q[2] - p[2]) / 1000);
                type = speed < STOP_SPEED ? "stop" : speed < WALK_SPEED ? "walk" : "drive";
            }
            types.set(i - 1, type);
            types.add(type);
        }
        JsonArray segments = new JsonArray();
        Map<String, double[]> summary = new LinkedHashMap<>();
        for (String type : new String[]{"total", "unknown_device_off", "stop", "unknown_", "cycle", "run", "walk", "drive"}) {
            summary.put(type, new double[3]);
        }
        int start = 0;
        for (int i = 1; i <= points.size(); i++) {
            if (i < points.size() && types.get(i).equals(types.get(start))) continue;
            List<double[]> run = new ArrayList<>(points.subList(start, Math.min(i + 1, points.size())));
            String type = types.get(start);
            boolean stop = type.equals("stop");
            double meters = stop ? 0 : length(run);
            double seconds = (run.get(run.size() - 1)[2] - run.get(0)[2]) / 1000;
            int steps = type.equals("walk") || type.equals("run") ? (int) Math.round(meters / STEP_LENGTH) : 0;
            JsonObject segment = obj("id", str(u.fields, "id") + "-" + (long) run.get(0)[2], "type", type,
                    "started_at", iso((long) run.get(0)[2]), "ended_at", iso((long) run.get(run.size() - 1)[2]),
                    "distance", meters, "duration", seconds, "step_count", steps);
            if (stop) {
                JsonObject near = mServer.nearestPlace(run.get(0)[0], run.get(0)[1]);
                segment.add("place", StandInServer.place(null, str(near, "name"), str(near, "address"), run.get(0)[0], run.get(0)[1]));
            } else {
                segment.addProperty("route", encodePolyline(run));
                segment.addProperty("location_time_series", encodeTimeAwarePolyline(run));
            }
            segments.add(segment);
            String key = summary.containsKey(type) ? type : "unknown_";
            for (String k : new String[]{key, "total"}) {
                summary.get(k)[0] += meters;
                summary.get(k)[1] += steps;
                summary.get(k)[2] += seconds;
            }
            start = i;
        }
        JsonObject activitySummary = new JsonObject();
        String[] measures = {"distance_by_activity", "steps_by_activity", "duration_by_activity"};
        for (int m = 0; m < measures.length; m++) {
            JsonObject byType = new JsonObject();
            for (Map.Entry<String, double[]> e : summary.entrySet()) byType.addProperty(e.getKey(), e.getValue()[m]);
            activitySummary.add(measures[m], byType);
        }
        JsonArray actions = new JsonArray();
        for (JsonObject a : select(u, null, null, false)) {
            long created = parseTime(str(a, "created_at"));
            if (created >= from && created <= to) actions.add(render(a));
        }
        JsonObject out = user(u);
        out.addProperty("timeline_date", r.query.containsKey("date") ? r.query.get("date") : day(from));
        out.add("actions", actions);
        out.add("activity_summary", activitySummary);
        out.add("placeline", segments);
        return out;
    }

    /** The type of the activity segment reported for a time (walk for on_foot), or null. */
    private static String activityAt(UserState u, long t) {
        String type = null;
        for (JsonObject e : u.events) {
            JsonObject data = child(e, "data");
            if (data == null || !str(e, "event_type").startsWith("activity.") || str(data, "type") == null) continue;
            long started = parseTime(str(data, "started_at"));
            long ended = parseTime(str(data, "ended_at"));
            if (started >= 0 && started <= t && (ended < 0 || t <= ended)) type = str(data, "type");
        }
        return "on_foot".equals(type) ? "walk" : "unknown".equals(type) ? null : type;
    }

    private static long dayStart(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(date).getTime();
        } catch (Exception e) {
            long now = now();
            return now - now % (24 * 3600 * 1000L);
        }
    }

    private static String day(long millis) {
        return iso(millis).substring(0, 10);
    }

    //</editor-fold>

    //<editor-fold desc="Places, ETA, mock route, logs">

    /** Places whose name or address holds every word of q, nearest to lat,lng first. */
    private Reply placeSearch(Req r) {
        String q = r.query.get("q") == null ? "" : r.query.get("q").toLowerCase(Locale.US).trim();
        final double[] bias = parseLatLng(r.query.get("lat") + "," + r.query.get("lng"));
        List<JsonObject> found = new ArrayList<>();
        for (List<JsonObject> list : Arrays.asList(mServer.mPlaces, mSentPlaces)) {
            for (JsonObject p : list) {
                String text = (str(p, "name") + " " + str(p, "address")).toLowerCase(Locale.US);
                boolean all = true;
                for (String word : q.split("\\s+")) all &= text.contains(word);
                if (all && !found.contains(p)) found.add(p);
            }
        }
        if (bias != null) {
            Collections.sort(found, (a, b) -> Double.compare(away(a, bias), away(b, bias)));
        }
        JsonArray results = new JsonArray();
        for (JsonObject p : found) {
            JsonObject out = p.deepCopy();
            if (bias != null) out.addProperty("distance", away(p, bias));
            results.add(out);
        }
        return ok(obj("count", results.size(), "results", results));
    }

    private static double away(JsonObject place, double[] from) {
        double[] ll = latLng(place);
        return distance(from[0], from[1], ll[0], ll[1]);
    }

    /** Distance, duration and arrival time from origin to destination for a vehicle type. */
    private Reply eta(Req r) {
        double[] from = parseLatLng(r.param("origin"));
        double[] to = parseLatLng(r.param("destination"));
        if (from == null || to == null) return error(400, "origin and destination must be lat,lng");
        double meters = distance(from[0], from[1], to[0], to[1]);
        String vehicle = r.param("vehicle_type") == null ? "car" : r.param("vehicle_type");
        long seconds = Math.round(meters / speed(vehicle));
        return ok(obj("vehicle_type", vehicle, "distance", Math.round(meters), "duration", seconds,
                "eta", iso(now() + seconds * 1000)));
    }

    /**
     * A time-aware polyline from origin to destination: a fix every 50 m or less along the straight
     * line, timed from now at the vehicle type's speed.
     */
    private Reply mockRoute(Req r) {
        double[] from = parseLatLng(r.param("origin"));
        double[] to = parseLatLng(r.param("destination"));
        if (from == null || to == null) return error(400, "origin and destination must be lat,lng");
        double meters = distance(from[0], from[1], to[0], to[1]);
        double speed = speed(r.param("vehicle_type"));
        int steps = Math.max(1, (int) Math.ceil(meters / 50));
        long now = now();
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            points.add(new double[]{from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f,
                    now + f * meters / speed * 1000});
        }
        return ok(obj("time_aware_polyline", encodeTimeAwarePolyline(points), "distance", Math.round(meters),
                "duration", Math.round(meters / speed)));
    }

    /** Stores an upload of device logs (a gzip body is unpacked) and counts its lines. */
    private Reply logs(Req r) throws IOException {
        byte[] raw = r.raw;
        if (raw.length > 2 && raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b) {
            raw = StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        int lines = text.isEmpty() ? 0 : text.split("\n").length;
        mLogUploads.add(obj("received_at", iso(now()),
                "content_type", r.exchange.getRequestHeaders().getFirst("Content-Type"),
                "authorization", r.exchange.getRequestHeaders().getFirst("Authorization"),
                "lines", lines, "body", text));
        return new Reply(201, obj("detail", "Logs received", "lines", lines, "uploads", mLogUploads.size()));
    }

    //</editor-fold>
}
