/*
 * Stands in for the cloud storage the app's photos go to through the served upload SDK
 * (com.qiniu:qiniu-android-sdk): the upload ticket the API hands out, the form upload the SDK
 * sends to its upload host, and the address the stored files are served from. It runs on the
 * same server and port as the rest of the backend replacement (see BackendServer): the app
 * points the SDK's upload host at its own host setting.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class UploadRoutes {

    static final String ACCESS_KEY = "replacement-access-key";
    static final String BUCKET = "media";
    /** How long a ticket may be used, in seconds. */
    static final long TOKEN_SECONDS = 3600;
    private static final int BLOCK = 4 << 20;
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    static void register(BackendServer s) {
        s.route("POST", null, "/", UploadRoutes::upload);
        s.route("GET", "/files", "/:dir/:name", r -> stored(r, r.pathParam("dir") + "/" + r.pathParam("name")));
    }

    /**
     * The ticket {cdn, key, token} for a file under that prefix: the token is signed with this
     * server's secret, for the bucket's keys that start with the prefix (the key handed out is one
     * of them), valid for an hour.
     */
    static JsonObject ticket(Req r, String prefix, String key) throws Exception {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + prefix);
        policy.addProperty("isPrefixalScope", 1);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String encodedPolicy = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject json = new JsonObject();
        json.addProperty("cdn", r.absolute("/files/"));
        json.addProperty("key", key);
        json.addProperty("token", ACCESS_KEY + ":" + sign(r.state, encodedPolicy) + ":" + encodedPolicy);
        return json;
    }

    /**
     * POST / (multipart: token, key, file[, crc32]): the SDK's form upload. The token must carry
     * this server's signature and a deadline not past, and the key must be in its scope; the file
     * is stored under the key. Answers {key, hash}, or {error} with 401 / 403 / 400.
     */
    static Object upload(Req r) throws Exception {
        Map<String, byte[]> parts = parts(r);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String[] t = token.split(":");
        if (t.length != 3 || !ACCESS_KEY.equals(t[0]) || !MessageDigest.isEqual(
                sign(r.state, t[2]).getBytes(StandardCharsets.UTF_8), t[1].getBytes(StandardCharsets.UTF_8))) {
            throw new BackendServer.ApiException(401, "bad token", "bad token");
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            throw new BackendServer.ApiException(401, "expired token", "expired token");
        }
        String scope = policy.get("scope").getAsString();
        String scoped = scope.substring(scope.indexOf(':') + 1);
        boolean prefixal = policy.has("isPrefixalScope") && policy.get("isPrefixalScope").getAsInt() == 1;
        if (key == null || !scope.startsWith(BUCKET + ":") || !(prefixal ? key.startsWith(scoped) : key.equals(scoped))) {
            throw new BackendServer.ApiException(403, "key doesn't match with scope", "key doesn't match with scope");
        }
        byte[] file = parts.get("file");
        if (file == null) {
            throw BackendServer.ApiException.bad("file is not specified in multipart", "file is not specified in multipart");
        }
        r.state.storeUpload(key, file);
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("hash", etag(file));
        return new BackendServer.Raw("application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/key: the stored file of that key (404 when none is stored). */
    static BackendServer.Raw stored(Req r, String key) throws Exception {
        byte[] file = r.state.upload(key);
        if (file == null) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", key);
        }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
        return new BackendServer.Raw(type != null ? type : "application/octet-stream", file);
    }

    /** The address a stored key is served from; any other value (a URL, a key not stored) as it is. */
    static String url(Req r, String value) {
        return value != null && r.state.upload(value) != null ? r.absolute("/files/" + value) : value;
    }

    private static String sign(State state, String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(state.uploadSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** The service's file hash: SHA-1 of the file, or of its 4 MiB blocks' SHA-1s, behind a marker byte. */
    private static String etag(byte[] file) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (file.length <= BLOCK) {
            out.write(0x16);
            out.write(sha1.digest(file));
        } else {
            ByteArrayOutputStream blocks = new ByteArrayOutputStream();
            for (int i = 0; i < file.length; i += BLOCK) {
                blocks.write(sha1.digest(Arrays.copyOfRange(file, i, Math.min(file.length, i + BLOCK))));
            }
            out.write(0x96);
            out.write(sha1.digest(blocks.toByteArray()));
        }
        return base64(out.toByteArray());
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(Req r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw BackendServer.ApiException.bad("not multipart", "not multipart");
        }
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.bodyBytes.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.bodyBytes, 0, body, 2, r.bodyBytes.length);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        int next;
        while (start >= 0 && (next = indexOf(body, delimiter, start + delimiter.length)) >= 0) {
            int headersEnd = indexOf(body, blank, start + delimiter.length);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, start + delimiter.length, headersEnd - start - delimiter.length,
                        StandardCharsets.UTF_8);
                Matcher name = PART_NAME.matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + blank.length, next));
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
