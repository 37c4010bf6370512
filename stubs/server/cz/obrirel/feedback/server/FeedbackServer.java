// Stand-in for the feedback service (which can't be had here): a local HTTP server on 127.0.0.1
// that takes FeedbackTask's multipart POST, checks the fields a report needs and keeps each
// accepted report for a test or the start to read. Point the app at url() through the system
// property cz.obrirel.feedback.url.
package cz.obrirel.feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {
    private static final List<String> REQUIRED = Arrays.asList("user_email", "user_name", "app_version",
            "user_id", "description", "app", "console_log", "diagnostic_log", "device_log");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer mServer;
    private final List<Map<String, List<byte[]>>> mReports = Collections.synchronizedList(new ArrayList<>());

    public FeedbackServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/send_feedback", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/send_feedback";
    }

    /** The accepted reports in order of arrival: each maps a field name to its values' bytes. */
    public List<Map<String, List<byte[]>>> reports() {
        return mReports;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || !"POST".equals(ex.getRequestMethod()) || !type.startsWith("multipart/form-data")) {
            answer(ex, 400, "{\"error\":\"multipart POST expected\"}");
            return;
        }
        Map<String, List<byte[]>> fields = parse(ex.getRequestBody().readAllBytes(),
                ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1));
        for (String name : REQUIRED) {
            if (!fields.containsKey(name)) {
                answer(ex, 400, "{\"error\":\"missing " + name + "\"}");
                return;
            }
        }
        if (new String(fields.get("description").get(0), StandardCharsets.UTF_8).trim().isEmpty()) {
            answer(ex, 400, "{\"error\":\"empty description\"}");
            return;
        }
        mReports.add(fields);
        answer(ex, 200, "{\"status\":\"ok\"}");
    }

    private static Map<String, List<byte[]>> parse(byte[] body, byte[] boundary) {
        Map<String, List<byte[]>> fields = new LinkedHashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int head = start + boundary.length + 2; // past the boundary's CRLF (or the closing "--")
            int next = indexOf(body, boundary, head);
            if (next < 0) {
                break;
            }
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (sep < 0 || sep > next) {
                break;
            }
            String headers = new String(body, head, sep - head, StandardCharsets.UTF_8);
            Matcher m = NAME.matcher(headers);
            if (m.find()) {
                fields.computeIfAbsent(m.group(1), k -> new ArrayList<>())
                        .add(Arrays.copyOfRange(body, sep + 4, next - 2)); // value ends before CRLF
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
