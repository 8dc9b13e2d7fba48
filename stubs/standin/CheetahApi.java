/*
 * Stands in for the Cheetah back end (the part of StandInServer under /cheetah/): riders found by
 * uid or phone or registered, nearby cabs from the cab list of places.json, and trips, which go to
 * the nearest free cab and are tracked by a DraneTec action for the drop-off.
 * Parameters come as query parameters or as fields of a JSON object body. Every reply is a JSON
 * object; "status" is the string "True" on success and otherwise says what went wrong.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.StandInServer.Reply;
import static standin.StandInServer.Req;
import static standin.StandInServer.distance;
import static standin.StandInServer.geoJson;
import static standin.StandInServer.isEmpty;
import static standin.StandInServer.iso;
import static standin.StandInServer.now;
import static standin.StandInServer.latLng;
import static standin.StandInServer.obj;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class CheetahApi {

    /** Cabs farther than this from the rider are not nearby. */
    private static final double NEARBY_METERS = 10000;

    private final StandInServer mServer;
    private final DraneTecApi mDraneTec;
    private final Map<String, JsonObject> mRiders = new LinkedHashMap<>();
    private final Map<String, JsonObject> mTrips = new LinkedHashMap<>();
    /** The DraneTec user of each cab's driver, in the order of the cab list. */
    private final List<DraneTecApi.UserState> mDrivers = new ArrayList<>();

    CheetahApi(StandInServer server) {
        mServer = server;
        mDraneTec = server.mDraneTec;
        for (JsonObject cab : server.mCabs) {
            DraneTecApi.UserState driver = mDraneTec.createUser("driver-" + str(cab, "vehicle_number").toLowerCase(),
                    obj("name", str(cab, "driver_name"), "phone", str(cab, "driver_phone"), "unique_id", str(cab, "vehicle_number")));
            mDraneTec.setLocation(driver, cab.get("lat").getAsDouble(), cab.get("lng").getAsDouble());
            mDrivers.add(driver);
        }
    }

    Reply handle(Req r) {
        String path = String.join("/", r.seg);
        switch (path) {
            case "users/search":
                return ok(searchUser(r));
            case "users/register":
                return ok(register(r));
            case "cabs/nearby":
                return ok(nearbyCabs(r));
            case "trips/book":
                return ok(book(r));
            case "trips/status":
                return ok(tripStatus(r.param("trip_id")));
            case "trips/cancel":
                return ok(cancel(r.param("trip_id")));
            default:
                return null;
        }
    }

    /** A rider by uid, else by phone number: {"status":"True", id, name, phone_number} or {"status":"False"}. */
    private JsonObject searchUser(Req r) {
        JsonObject rider = mRiders.get(r.param("uid"));
        String phone = r.param("phone_number");
        for (JsonObject other : mRiders.values()) {
            if (rider == null && !isEmpty(phone) && phone.equals(str(other, "phone_number"))) rider = other;
        }
        if (rider == null) return obj("status", "False");
        return obj("status", "True", "id", str(rider, "id"), "name", str(rider, "name"), "phone_number", str(rider, "phone_number"));
    }

    /** Registers (or updates) the rider with this uid: {"status":"True", "id": uid}, else a reason. */
    private JsonObject register(Req r) {
        String id = r.param("id");
        String name = r.param("name");
        String phone = r.param("phone_number");
        if (isEmpty(id)) return obj("status", "A user id is required");
        if (isEmpty(name) || isEmpty(phone)) return obj("status", "Name and phone number are required");
        for (JsonObject other : mRiders.values()) {
            if (phone.equals(str(other, "phone_number")) && !id.equals(str(other, "id"))) {
                return obj("status", "This phone number is already registered");
            }
        }
        JsonObject rider = mRiders.containsKey(id) ? mRiders.get(id) : obj("id", id, "created_at", iso(now()));
        rider.addProperty("name", name);
        rider.addProperty("phone_number", phone);
        rider.addProperty("rating", r.param("rating") == null ? "3.5" : r.param("rating"));
        rider.addProperty("fcm_token", r.param("fcm_token"));
        mRiders.put(id, rider);
        return obj("status", "True", "id", id);
    }

    /** Free cabs within NEARBY_METERS of latitude,longitude, nearest first, keyed "0", "1", ... */
    private JsonObject nearbyCabs(Req r) {
        final double[] at = position(r, "");
        JsonObject out = new JsonObject();
        if (at == null) return out;
        List<Integer> cabs = freeCabs(at);
        for (int i = 0; i < cabs.size(); i++) {
            JsonObject cab = mServer.mCabs.get(cabs.get(i));
            double[] ll = latLng(mDrivers.get(cabs.get(i)).location);
            if (distance(at[0], at[1], ll[0], ll[1]) > NEARBY_METERS) break;
            out.add(String.valueOf(i), obj("latitude", ll[0], "longitude", ll[1], "people", str(cab, "people"),
                    "vehicle_number", str(cab, "vehicle_number"), "driver_name", str(cab, "driver_name")));
        }
        return out;
    }

    /** Indexes of the cabs on no accepted trip, nearest to a point first. */
    private List<Integer> freeCabs(final double[] at) {
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < mDrivers.size(); i++) free.add(i);
        for (JsonObject trip : mTrips.values()) {
            if (tripState(trip).equals("accepted")) free.remove(Integer.valueOf(trip.get("cab").getAsInt()));
        }
        free.sort((a, b) -> Double.compare(away(a, at), away(b, at)));
        return free;
    }

    private double away(int cab, double[] at) {
        double[] ll = latLng(mDrivers.get(cab).location);
        return distance(at[0], at[1], ll[0], ll[1]);
    }

    /**
     * Books a trip for rider cheetah_id from pickup_latitude/longitude to dropoff_latitude/longitude
     * (with optional pickup_address, dropoff_address). The nearest free cab accepts it, and a
     * DraneTec drop-off action of the cab's driver, collection_id = trip id, tracks it.
     */
    private JsonObject book(Req r) {
        String riderId = r.param("cheetah_id");
        if (!mRiders.containsKey(riderId)) return obj("status", "Unknown rider");
        double[] pickup = position(r, "pickup_");
        double[] dropoff = position(r, "dropoff_");
        if (pickup == null || dropoff == null) return obj("status", "Pickup and drop-off are required");
        List<Integer> free = freeCabs(pickup);
        if (free.isEmpty()) return obj("status", "No cab is free right now");
        int cab = free.get(0);
        String tripId = "trip-" + UUID.randomUUID().toString().substring(0, 8);
        String dropoffAddress = r.param("dropoff_address");
        JsonObject dropoffPlace = isEmpty(dropoffAddress) ? mServer.nearestPlace(dropoff[0], dropoff[1]) : null;
        JsonObject expected = obj("name", dropoffPlace == null ? dropoffAddress : str(dropoffPlace, "name"),
                "address", dropoffPlace == null ? dropoffAddress : str(dropoffPlace, "address"),
                "location", geoJson(dropoff[0], dropoff[1]));
        JsonObject action = mDraneTec.createActionRecord(obj("user_id", str(mDrivers.get(cab).fields, "id"),
                "type", "dropoff", "collection_id", tripId, "expected_place", expected,
                "metadata", obj("trip_id", tripId, "rider_id", riderId, "pickup_address", r.param("pickup_address"),
                        "pickup_location", geoJson(pickup[0], pickup[1]))));
        JsonObject trip = obj("trip_id", tripId, "rider_id", riderId, "cab", cab, "action_id", str(action, "id"),
                "pickup_latitude", pickup[0], "pickup_longitude", pickup[1], "pickup_address", r.param("pickup_address"),
                "dropoff_latitude", dropoff[0], "dropoff_longitude", dropoff[1], "dropoff_address", str(expected, "address"),
                "booked_at", iso(now()));
        mTrips.put(tripId, trip);
        return tripStatus(tripId);
    }

    /** A trip and its cab: trip_status is "accepted", "completed" or "cancelled" (from its action). */
    private JsonObject tripStatus(String tripId) {
        JsonObject trip = mTrips.get(tripId);
        if (trip == null) return obj("status", "Unknown trip");
        int cab = trip.get("cab").getAsInt();
        JsonObject cabData = mServer.mCabs.get(cab);
        double[] driverAt = latLng(mDrivers.get(cab).location);
        JsonObject out = trip.deepCopy();
        out.remove("cab");
        String state = tripState(trip);
        out.addProperty("status", "True");
        out.addProperty("trip_status", state);
        out.addProperty("trip_is_accepted", state.equals("accepted") ? "true" : "");
        out.addProperty("collection_id", tripId);
        out.addProperty("driver_name", str(cabData, "driver_name"));
        out.addProperty("driver_phone", str(cabData, "driver_phone"));
        out.addProperty("vehicle_number", str(cabData, "vehicle_number"));
        out.addProperty("people", str(cabData, "people"));
        out.addProperty("latitude", driverAt[0]);
        out.addProperty("longitude", driverAt[1]);
        return out;
    }

    private String tripState(JsonObject trip) {
        JsonObject action = mDraneTec.mActions.get(str(trip, "action_id"));
        if (mDraneTec.isActive(action)) return "accepted";
        return str(action, "status").contains("complete") ? "completed" : "cancelled";
    }

    /** Cancels an accepted trip and its action; the cab is free again. */
    private JsonObject cancel(String tripId) {
        JsonObject trip = mTrips.get(tripId);
        if (trip == null) return obj("status", "Unknown trip");
        if (!tripState(trip).equals("accepted")) return obj("status", "The trip is already " + tripState(trip));
        mDraneTec.complete(mDraneTec.mActions.get(str(trip, "action_id")), "canceled", now(), null);
        return tripStatus(tripId);
    }

    /** prefix + "latitude" / prefix + "longitude" as {lat, lng}, or null. */
    private static double[] position(Req r, String prefix) {
        try {
            return new double[]{Double.parseDouble(r.param(prefix + "latitude")), Double.parseDouble(r.param(prefix + "longitude"))};
        } catch (RuntimeException e) {
            return null;
        }
    }
}
