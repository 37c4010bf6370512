package cz.obrirel.feedback;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * The feedback library's log: writes to the Android log and keeps the last lines, which are sent
 * with a report as its console log.
 */
public final class Slog {
    private static final int MAX_LINES = 500;
    private static final ArrayDeque<String> LINES = new ArrayDeque<>();

    private Slog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        synchronized (LINES) {
            LINES.add(tag + ": " + msg);
            if (LINES.size() > MAX_LINES) {
                LINES.removeFirst();
            }
        }
    }

    static String getText() {
        synchronized (LINES) {
            return String.join("\n", LINES);
        }
    }
}
