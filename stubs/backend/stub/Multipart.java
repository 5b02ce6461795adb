// Stand-in for the app's PHP backend, which is not available: reads the form fields and files of
// a request (query string, application/x-www-form-urlencoded, multipart/form-data).
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fills one map with the query string's pairs and then the body's fields, so a body value replaces
 * a query value of the same name, and keeps uploads as Parts in arrival order. Names stay exactly
 * as sent: "pic[]" is a literal key and a repeated name keeps its last value. PHP instead gathers
 * names ending in [] into arrays and turns dots and spaces in names into underscores.
 */
final class Multipart {
    /** One uploaded file: its form field name (e.g. "pic" or "pic[]"), file name and bytes. */
    static final class Part {
        final String field, fileName;
        final byte[] data;

        Part(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    final Map<String, String> fields = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();

    /** A field's value, "" when it was not sent. */
    String p(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    static Multipart read(String query, String contentType, InputStream in) throws IOException {
        Multipart m = new Multipart();
        if (query != null) urlEncoded(query, m.fields);
        byte[] body = readAll(in);
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String boundary = null;
            for (String piece : ct.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
            }
            if (boundary != null) m.multipart(body, boundary);
        } else {
            // Any content type that is not multipart is parsed as form-encoded. PHP fills $_POST
            // only for form-encoded and multipart bodies.
            urlEncoded(new String(body, StandardCharsets.UTF_8), m.fields);
        }
        return m;
    }

    static void urlEncoded(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                String name = attr(head, "name"), file = attr(head, "filename");
                if (name != null) {
                    if (file != null) files.add(new Part(name, file, data));
                    else fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** A Content-Disposition attribute such as name="pic" (null when absent). */
    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
