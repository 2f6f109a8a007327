/*
 * Stand-in for the app's own server (which can't be had): the old generation's own requests.
 * Trips (a user's one trip of each type: type 1 a seeker, type 2 an offer; load, save, remove,
 * and the trips of others for the travel tabs), meetings (a request to the person of a trip,
 * accepted or rejected by the one it asks, removed from either side's list) and the reset of a
 * user's settings. The old message tabs, interest and block lists, gifts and cities are served by
 * ChatEndpoints and PeopleEndpoints.
 */
package server;

import static server.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OldEndpoints {

    private OldEndpoints() {
    }

    /** A trip: the fields of the creator screen as it sent them (null: not given). */
    static final class Trip {
        long id, ownerId, crDate, updDate;
        int type;
        final Map<String, String> fields = new HashMap<>();
    }

    /** A meeting request from fromId to toId; status REQUESTED, ACCEPTED or REJECTED. */
    static final class Meeting {
        long id, fromId, toId, crDate, updDate;
        Long date;
        String location, note, type, money, status = "REQUESTED";
        boolean readByTo, removedByFrom, removedByTo;
    }

    /** The trip fields that the creator screen sends and reads back, by kind. */
    private static final String[] TEXTS = {"sex", "cityCode", "countryCode", "note"};
    private static final String[] FLAGS = {"canPayFlightTickets", "canPayPassportVisa", "liveAlone",
            "willingToSendPassportCopy", "sexRequired", "hasCar", "allCountries"};
    private static final String[] NUMBERS = {"accommodationType", "maxGuestDayCount", "minAge", "maxAge", "dateStart", "dateEnd"};
    private static final List<String> FIELDS = new ArrayList<>();

    static {
        for (String[] kind : new String[][] {TEXTS, FLAGS, NUMBERS, {"additionalPayment", "acceptedCountries", "expectedRelationTypes"}})
            FIELDS.addAll(java.util.Arrays.asList(kind));
    }

    static void register() {
        route("/rest/travel/load", c -> {
            Trip trip = trip(c.store, c.user.id, c.intParam("travelType", 0) + 1);
            return c.ok(trip == null ? JSONObject.NULL : travel(c.store, trip, c.user));
        });
        route("/rest/travel/save", OldEndpoints::saveTrip);
        route("/rest/travel/remove", c -> {
            Map<Integer, Trip> mine = c.store.trips.get(c.user.id);
            if (mine == null || mine.remove(c.intParam("travelType", 0) + 1) == null) return c.fail("There is no such trip.");
            return c.ok();
        });
        route("/rest/travel/loadall", OldEndpoints::trips);
        route("/rest/meeting/create", OldEndpoints::createMeeting);
        route("/rest/meeting/load", OldEndpoints::meetings);
        route("/rest/meeting/update", c -> {
            Meeting m = meeting(c.store, c.longParam("meetingId"));
            String status = "AC".equals(c.param("meetingStatus")) ? "ACCEPTED" : "RJ".equals(c.param("meetingStatus")) ? "REJECTED" : null;
            if (m == null || m.toId != c.user.id || m.removedByTo) return c.fail("This meeting is not available.");
            if (status == null || !"REQUESTED".equals(m.status)) return c.fail("This meeting has been answered already.");
            m.status = status;
            m.updDate = System.currentTimeMillis();
            return meetings(c);
        });
        route("/rest/meeting/remove", c -> {
            String data = c.param("meetingData");
            if (data != null) {
                for (String pair : data.split(",")) {
                    String[] parts = pair.split(";");
                    Meeting m = parts.length == 2 ? meeting(c.store, parseLong(parts[1])) : null;
                    if (m == null) continue;
                    if (m.fromId == c.user.id) m.removedByFrom = true;
                    if (m.toId == c.user.id) m.removedByTo = true;
                }
            }
            return meetings(c);
        });
        route("/rest/settings/reset", c -> {
            c.user.settings.clear();
            return c.ok();
        });
    }

    private static Trip trip(Store store, long ownerId, int type) {
        Map<Integer, Trip> mine = store.trips.get(ownerId);
        return mine == null ? null : mine.get(type);
    }

    /** Creates or replaces the user's trip of the given type with the fields sent. */
    private static Object saveTrip(Call c) throws JSONException {
        int type = c.intParam("travelType", -1) + 1;
        if (type != 1 && type != 2) return c.fail("Choose whether you seek or offer a trip.");
        Integer minAge = intOrNull(c.param("minAge")), maxAge = intOrNull(c.param("maxAge"));
        if (minAge != null && maxAge != null && minAge > maxAge) return c.fail("The minimum age is above the maximum age.");
        Long start = c.longParam("dateStart"), end = c.longParam("dateEnd");
        if (start != null && end != null && start > end) return c.fail("The trip ends before it starts.");
        Trip trip = trip(c.store, c.user.id, type);
        long now = System.currentTimeMillis();
        if (trip == null) {
            trip = new Trip();
            trip.id = c.store.newId();
            trip.ownerId = c.user.id;
            trip.type = type;
            trip.crDate = now;
            c.store.trips.computeIfAbsent(c.user.id, k -> new HashMap<>()).put(type, trip);
        }
        trip.updDate = now;
        trip.fields.clear();
        for (String name : FIELDS) {
            String value = c.param(name);
            boolean number = java.util.Arrays.asList(NUMBERS).contains(name), amount = "additionalPayment".equals(name);
            if (value == null || value.isEmpty() || number && parseLong(value) == null || amount && !value.matches("\\d+(\\.\\d+)?")) continue;
            trip.fields.put(name, number ? String.valueOf(parseLong(value)) : value);
        }
        return c.ok(travel(c.store, trip, c.user));
    }

    /** The trips of the other users of one type (travelType 0 seekers, 1 offers), newest first, from the sex searched for. */
    private static Object trips(Call c) throws JSONException {
        int type = c.intParam("travelType", 0) + 1;
        String sex = c.param("sex");
        List<Trip> found = new ArrayList<>();
        for (Map<Integer, Trip> mine : c.store.trips.values()) {
            Trip trip = mine.get(type);
            Store.User owner = trip == null ? null : c.store.user(trip.ownerId);
            if (owner == null || !PeopleEndpoints.visible(c.store, c.user, owner)) continue;
            if (("M".equals(sex) || "F".equals(sex)) && !sex.equals(owner.sex)) continue;
            found.add(trip);
        }
        found.sort((a, b) -> Long.compare(b.updDate, a.updDate));
        JSONArray data = new JSONArray();
        for (Trip trip : PeopleEndpoints.page(c, found)) data.put(travel(c.store, trip, c.user));
        return c.ok(data);
    }

    /** A trip as the old model parser reads it, with its owner as personDTO. */
    private static JSONObject travel(Store store, Trip trip, Store.User viewer) throws JSONException {
        Map<String, String> f = trip.fields;
        JSONObject json = new JSONObject().put("id", trip.id).put("profileId", trip.ownerId).put("type", trip.type)
                .put("crDate", trip.crDate).put("updDate", trip.updDate);
        for (String name : TEXTS) json.put(name, f.getOrDefault(name, ""));
        for (String name : FLAGS) json.put(name, "true".equals(f.get(name)));
        for (String name : NUMBERS) if (f.containsKey(name)) json.put(name, Long.parseLong(f.get(name)));
        if (f.containsKey("additionalPayment")) json.put("additionalPayment", f.get("additionalPayment"));
        JSONArray relations = new JSONArray(), countries = new JSONArray(), countryList = new JSONArray();
        for (String id : split(f.get("expectedRelationTypes"))) if (id.matches("\\d{1,9}")) relations.put(Integer.parseInt(id));
        for (String code : split(f.get("acceptedCountries"))) {
            countries.put(code);
            countryList.put(new JSONObject().put("value", code).put("label", countryName(code)).put("description", code));
        }
        json.put("expectedRelationTypes", relations).put("acceptedCountries", countries).put("acceptedCountryList", countryList)
                .put("expectedRelationTypeList", new JSONArray()).put("accommodationTypeLabel", "")
                .put("cityName", f.getOrDefault("cityCode", "")).put("countryName", countryName(f.get("countryCode")));
        Store.User owner = store.user(trip.ownerId);
        if (owner != null) json.put("personDTO", store.profile(owner, viewer));
        return json;
    }

    private static List<String> split(String list) {
        List<String> parts = new ArrayList<>();
        if (list != null) for (String part : list.split(",")) if (!part.trim().isEmpty() && !"-1".equals(part.trim())) parts.add(part.trim());
        return parts;
    }

    private static String countryName(String code) {
        if (code == null || code.isEmpty() || "-1".equals(code)) return "";
        String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
        return name.isEmpty() ? code : name;
    }

    private static Integer intOrNull(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long parseLong(String value) {
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Meeting meeting(Store store, Long id) {
        if (id == null) return null;
        for (Meeting m : store.meetings) if (m.id == id) return m;
        return null;
    }

    /** A meeting request to toProfileId, at a place and a date. */
    private static Object createMeeting(Call c) throws JSONException {
        Store.User other = c.store.user(c.longParam("toProfileId"));
        if (other == null || !PeopleEndpoints.visible(c.store, c.user, other)) return c.fail("This profile is not available.");
        String location = c.param("location");
        if (location == null || location.trim().isEmpty()) return c.fail("Tell where you want to meet.");
        Meeting m = new Meeting();
        m.id = c.store.newId();
        m.fromId = c.user.id;
        m.toId = other.id;
        m.crDate = m.updDate = System.currentTimeMillis();
        m.date = c.longParam("date");
        m.location = location.trim();
        m.note = c.param("note") == null ? "" : c.param("note").trim();
        m.type = c.param("meetingType") == null ? "WM" : c.param("meetingType");
        m.money = c.param("money");
        c.store.meetings.add(m);
        return c.ok(meetingJson(c.store, m, c.user));
    }

    /** The user's meetings, newest first (loadType 1: the accepted ones only); the unread ones sent to the user are read now. */
    private static Object meetings(Call c) throws JSONException {
        boolean acceptedOnly = c.intParam("loadType", 0) == 1;
        List<Meeting> mine = new ArrayList<>();
        for (Meeting m : c.store.meetings) {
            boolean shown = m.fromId == c.user.id && !m.removedByFrom || m.toId == c.user.id && !m.removedByTo;
            if (shown && (!acceptedOnly || "ACCEPTED".equals(m.status))) mine.add(m);
        }
        mine.sort((a, b) -> Long.compare(b.crDate, a.crDate));
        JSONArray data = new JSONArray();
        for (Meeting m : PeopleEndpoints.page(c, mine)) {
            data.put(meetingJson(c.store, m, c.user));
            if (m.toId == c.user.id) m.readByTo = true;
        }
        return c.ok(data);
    }

    private static JSONObject meetingJson(Store store, Meeting m, Store.User viewer) throws JSONException {
        boolean sent = m.fromId == viewer.id;
        Store.User other = store.user(sent ? m.toId : m.fromId);
        String otherName = other == null ? "" : other.name;
        String statusText = m.status.charAt(0) + m.status.substring(1).toLowerCase(Locale.ROOT);
        JSONObject json = new JSONObject().put("id", m.id).put("fromProfileId", m.fromId).put("toProfileId", m.toId)
                .put("location", m.location).put("note", m.note).put("meetingStatus", m.status)
                .put("fromReadStatus", "R").put("toReadStatus", m.readByTo ? "R" : "U")
                .put("meetingType", m.type).put("meetingTypeText", "WM".equals(m.type) ? "Meeting" : m.type)
                .put("meetingStatusText", statusText).put("crDate", m.crDate).put("updDate", m.updDate)
                .put("actionDescription", sent ? "You asked " + otherName + " to meet." : otherName + " asked you to meet.");
        if (m.date != null) json.put("meetingDate", m.date);
        if (m.money != null && m.money.matches("-?\\d+(\\.\\d+)?")) json.put("moneyOffer", m.money);
        if (other != null) json.put("person", store.profile(other, viewer));
        return json;
    }
}
