/*
 * Stand-in for the app's own server (which can't be had): files and pages. Uploads as
 * VersusSession.uploadFiles posts them (multipart, boundary "*****", to
 * /fileUpload/<profileId>/<uploadType>/<userId>?msgId=&duration=&extraParams=), downloads of the
 * stored bytes (/image?fileId= or ?personId=, /fileUpload?action=mediaDownload), and the pages the
 * app shows in a WebView (/app/faq.xhtml, /app/terms.xhtml).
 */
package server;

import static server.StandInServer.open;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class FileEndpoints {

    private FileEndpoints() {
    }

    static void register() {
        open("/fileUpload/*", FileEndpoints::upload);
        open("/fileUpload", FileEndpoints::download);
        open("/image", FileEndpoints::image);
        open("/app/faq.xhtml", c -> Call.page(page("Help", c.param("app"),
                "<h2>How do I change my photo?</h2><p>Open Settings, then Photos, and pick a new profile photo.</p>"
                        + "<h2>How do I report someone?</h2><p>Open the profile, tap the menu and choose Report.</p>"
                        + "<h2>I forgot my password</h2><p>Tap \"Forgot password\" on the login screen; it is sent to your e-mail.</p>")));
        open("/app/terms.xhtml", c -> Call.page(page("Terms and conditions", c.param("app"),
                "<p>By using this app you agree to treat other members with respect, to share only content you own,"
                        + " and to be at least 18 years old.</p>")));
    }

    private static String page(String title, String app, String body) {
        String name = app == null ? "" : app.replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + (name.isEmpty() ? "" : " - " + name) + "</h1>" + body + "</body></html>";
    }

    /** POST /fileUpload/<profileId>/<uploadType>/<userId>: each part is stored as one file. */
    private static Object upload(Call c) throws JSONException {
        String[] parts = c.path.split("/");
        if (parts.length < 5) return c.fail("Upload path incomplete.");
        Long profileId = parseLong(parts[2]);
        String type = parts[3];
        Store.User owner = c.store.user(parseLong(parts[4]));
        if (owner == null) return c.fail(1009, "Your session has timed out.");
        String contentType = c.exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType != null && contentType.contains("boundary=") ? contentType.substring(contentType.indexOf("boundary=") + 9) : null;
        List<Store.FileRecord> stored = new ArrayList<>();
        StoriesEndpoints.Post posted = null;
        for (byte[][] part : multipart(c.body, boundary)) {
            String head = new String(part[0], StandardCharsets.UTF_8);
            Store.FileRecord f = new Store.FileRecord();
            f.id = c.store.newId();
            f.ownerId = owner.id;
            f.profileId = profileId;
            f.type = type;
            f.mime = attribute(head, "name");
            f.name = attribute(head, "filename");
            f.bytes = part[1];
            f.msgId = c.longParam("msgId");
            f.duration = c.param("duration");
            f.extraParams = c.param("extraParams");
            f.crDate = System.currentTimeMillis();
            c.store.files.put(f.id, f);
            stored.add(f);
            if ("profilePhoto".equals(type)) {
                owner.photoIds.add(f.id);
                if (owner.profilePhotoId == null) owner.profilePhotoId = f.id;
            } else if ("verificationPhoto".equals(type)) {
                owner.verificationPhotoId = f.id;
                owner.photoVerified = "SP";
            } else if ("SPF".equals(type)) {
                posted = StoriesEndpoints.create(c.store, owner, f);
            }
        }
        if (stored.isEmpty()) return c.fail("No file received.");
        if (posted != null) return c.ok(StoriesEndpoints.post(c.store, posted, owner)).put("msg", "");
        Store.FileRecord last = stored.get(stored.size() - 1);
        StringBuilder ids = new StringBuilder();
        for (Store.FileRecord f : stored) ids.append(ids.length() > 0 ? "|" : "").append(f.id);
        // fileIds: every stored id, as the photo uploaders (FileUploader, PhotoShotActivity) read them
        return c.ok(new JSONObject().put("fileId", last.id).put("filePath", "/image?fileId=" + last.id)
                .put("fileLength", last.bytes.length)).put("msg", "").put("fileIds", ids.toString());
    }

    /** GET /fileUpload?action=mediaDownload&fileId= (or &msgId=): the stored bytes. */
    private static Object download(Call c) {
        if (!"mediaDownload".equals(c.param("action"))) return Call.notFound();
        Store.FileRecord file = c.store.files.get(c.longParam("fileId"));
        Long msgId = c.longParam("msgId");
        if (file == null && msgId != null)
            // of the files of one message (a video message's V and its VP preview), the asked mediaType's
            for (Store.FileRecord f : c.store.files.values())
                if ((msgId.equals(f.msgId) || msgId == f.id) && (file == null || f.type != null && f.type.equals(c.param("mediaType")))) file = f;
        return file == null ? Call.notFound() : raw(file);
    }

    /** GET /image?fileId= or ?personId= (the profile photo, or with verificationPhoto=true that one). */
    private static Object image(Call c) {
        Long fileId = c.longParam("fileId");
        if (fileId == null) {
            Store.User u = c.store.user(c.longParam("personId"));
            if (u != null) fileId = c.flag("verificationPhoto") ? u.verificationPhotoId : u.profilePhotoId;
        }
        Store.FileRecord file = fileId == null ? null : c.store.files.get(fileId);
        // A person with no photo gets the default avatar (a plain grey square), as a profile image always shows.
        if (file == null && fileId == null && c.store.user(c.longParam("personId")) != null) return new Call.Raw(200, "image/png", defaultAvatar());
        return file == null ? Call.notFound() : raw(file);
    }

    private static byte[] defaultAvatar() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, 0x9E9E9E);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Call.Raw raw(Store.FileRecord file) {
        String mime = file.mime == null || "null".equals(file.mime) ? "application/octet-stream" : file.mime;
        return new Call.Raw(200, mime, file.bytes);
    }

    private static Long parseLong(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(name + "=\"");
        if (at < 0) return null;
        at += name.length() + 2;
        int end = head.indexOf('"', at);
        return end < 0 ? null : head.substring(at, end);
    }

    /** The parts of a multipart body, each as {header bytes, content bytes}. */
    private static List<byte[][]> multipart(byte[] body, String boundary) {
        List<byte[][]> parts = new ArrayList<>();
        if (boundary == null) return parts;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            byte[] head = java.util.Arrays.copyOfRange(body, start, headEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            parts.add(new byte[][] {head, content});
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
