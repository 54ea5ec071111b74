// Stand-in for the HTTP plumbing of the app's backend (request, response, cookies, multipart), which can't be had here.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.Headers;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request and response types shared by the stand-in server and its store. */
final class Http {

    private Http() {
    }

    /** A business or protocol error answered as a non-2xx status with a JSON {"message": ...} body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One parsed request. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> cookies;
        final Headers headers;
        final byte[] body;
        private Multipart multipart;

        Req(String method, String rawPath, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            String p = decode(rawPath == null ? "/" : rawPath);
            // Paths are matched without a trailing slash: "/api/zones/" and "/api/zones" are one route.
            while (p.length() > 1 && p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            this.path = p;
            this.query = parseForm(rawQuery);
            this.headers = headers;
            this.body = body;
            this.cookies = new LinkedHashMap<>();
            List<String> cookieHeaders = headers.get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq <= 0) continue;
                        String name = pair.substring(0, eq).trim();
                        String value = pair.substring(eq + 1).trim();
                        // The app may send the same cookie twice (two Cookie headers); the first non-empty wins.
                        if (!cookies.containsKey(name) || cookies.get(name).isEmpty()) {
                            cookies.put(name, value);
                        }
                    }
                }
            }
        }

        /** A query parameter, or null when absent, empty or the text "null" (the app sends that for missing values). */
        String q(String name) {
            return clean(query.get(name));
        }

        Double qDouble(String name) {
            String v = q(name);
            if (v == null) return null;
            try {
                double d = Double.parseDouble(v);
                return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String cookie(String name) {
            return clean(cookies.get(name));
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String host() {
            String h = header("Host");
            return h == null || h.isEmpty() ? "127.0.0.1" : h;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, read leniently (the voucher call sends {code: "..."} with a bare key). */
        JsonObject json() {
            return lenientJson(bodyText());
        }

        /** The url-encoded form body of a browser POST. */
        Map<String, String> form() {
            return parseForm(bodyText());
        }

        Multipart multipart() {
            if (multipart == null) {
                multipart = Multipart.parse(header("Content-Type"), body);
            }
            return multipart;
        }
    }

    /** One response. */
    static final class Resp {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final List<String> cookies = new ArrayList<>();

        static Resp json(JsonElement e) {
            Resp r = new Resp();
            r.body = e.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp text(String s) {
            Resp r = new Resp();
            r.contentType = "text/plain; charset=utf-8";
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp html(String s) {
            Resp r = new Resp();
            r.contentType = "text/html; charset=utf-8";
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp bytes(String type, byte[] data) {
            Resp r = new Resp();
            r.contentType = type;
            r.body = data;
            return r;
        }

        static Resp error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            Resp r = json(o);
            r.status = status;
            return r;
        }

        Resp cookie(String name, String value) {
            cookies.add(name + "=" + value + "; Path=/; HttpOnly");
            return this;
        }
    }

    /** A parsed multipart/form-data body: text fields and file parts by part name. */
    static final class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        static Multipart parse(String contentType, byte[] body) {
            Multipart mp = new Multipart();
            if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
                return mp;
            }
            String boundary = null;
            for (String param : contentType.split(";")) {
                String t = param.trim();
                if (t.toLowerCase().startsWith("boundary=")) {
                    boundary = t.substring(9).trim();
                    if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                }
            }
            if (boundary == null) return mp;
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                // skip the CRLF after the delimiter
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0) break;
                String headerText = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int next = indexOf(body, delimiter, contentStart);
                if (next < 0) break;
                int contentEnd = next;
                if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') contentEnd -= 2;
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = null;
                String filename = null;
                for (String line : headerText.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        name = dispositionParam(line, "name");
                        filename = dispositionParam(line, "filename");
                    }
                }
                if (name != null) {
                    if (filename != null) {
                        mp.files.put(name, content);
                    } else {
                        mp.fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
            return mp;
        }

        private static String dispositionParam(String line, String param) {
            for (String piece : line.split(";")) {
                String t = piece.trim();
                if (t.startsWith(param + "=")) {
                    String v = t.substring(param.length() + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    /** A JSON object read leniently (bare keys allowed); an empty text is an empty object. */
    static JsonObject lenientJson(String raw) {
        String text = raw == null ? "" : raw.trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            JsonElement e = new JsonParser().parse(reader);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the error below
        }
        throw new ApiError(400, "The request body is not valid JSON");
    }

    static String clean(String v) {
        if (v == null) return null;
        String t = v.trim();
        return t.isEmpty() || t.equals("null") ? null : t;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = decodeForm(k);
            if (!out.containsKey(k)) out.put(k, decodeForm(v));
        }
        return out;
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** HTML-escapes text placed into the stand-in's pages. */
    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
