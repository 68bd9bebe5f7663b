/*
 * Static helpers for time in seconds, quiet closing, file-name escaping and lenient boolean
 * parsing from JSON.
 */
package com.obrorio.android.internal;

import com.obrorio.android.configuration.JsonInterface;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;

public final class Utils {
    private Utils() {
    }

    public static long getUnixTimestampSecs() {
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        return new Date().getTime() / 1000;
    }

    public static void safeClose(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One safe file name for a url or asset id: letters, digits and '-' stay, every other char
     * becomes "_" and its 4 hex digits; long names keep a prefix and the name's hash.
     */
    public static String escapeFileName(String url) {
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            // By operator precedence this reads (ASCII letter or digit) or '-'. For example, "a/b"
            // becomes "a_002fb" because '/' is 0x2f.
            if (c < 128 && Character.isLetterOrDigit(c) || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("_%04x", (int) c));
            }
        }
        // Names over 120 chars keep their first 100, then the hex hash of the whole escaped name,
        // then its length. The cut may fall inside an escape sequence.
        if (sb.length() > 120) {
            return sb.substring(0, 100) + "_" + Integer.toHexString(sb.toString().hashCode()) + "_" + sb.length();
        }
        return sb.toString();
    }

    public static Boolean parseBooleanKey(JsonInterface json, String key, Boolean defaultValue) {
        String value = json.getString(key, null);
        // "1" and "0" must match exactly, while the words ignore case. Any other value, including
        // a missing one, returns defaultValue, which may itself be null.
        if ("true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value) || "no".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
