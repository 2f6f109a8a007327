package com.mobile.eris.profile;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Another user of the stand-in server, for the people tests: signs in over HTTP, as the app does,
 * and sends requests with its user parameters (what someone else does while the app runs).
 */
public final class PeopleServer {
    public final long id;
    final String token;

    private PeopleServer(long id, String token) {
        this.id = id;
        this.token = token;
    }

    /** Signs the account in; its place (country, city, coordinates) is sent as the app sends it. */
    public static PeopleServer signIn(String email, String password, String countryCode, String city) throws Exception {
        JSONObject reply = get("/rest/auth/dologin", "userName", email, "password", password, "countryCode", countryCode,
                "locality", city, "latitude", "48.1", "longitude", "11.5");
        JSONObject profile = reply.getJSONObject("data");
        return new PeopleServer(profile.getLong("id"), profile.getJSONObject("account").getString("token"));
    }

    /** A request of this user (the c_id / c_token parameters sign it). */
    public JSONObject call(String path, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "c_id";
        all[params.length + 1] = String.valueOf(this.id);
        all[params.length + 2] = "c_token";
        all[params.length + 3] = this.token;
        return get(path, all);
    }

    /** Uploads a small picture as this user's profile photo (the app's multipart upload); returns its file id. */
    public long uploadPhoto() throws Exception {
        String boundary = "----people" + System.nanoTime();
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image/png\"; filename=\"me.png\"\r\n\r\n").getBytes("UTF-8"));
        body.write(png);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.StandInServer.BASE_URL + "/fileUpload/" + this.id + "/profilePhoto/" + this.id).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.getOutputStream().write(body.toByteArray());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getLong("fileId");
        } finally {
            connection.disconnect();
        }
    }

    public static JSONObject get(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2)
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.StandInServer.BASE_URL + path + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
