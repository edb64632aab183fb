/*
 * Part of the stand-in for the app's backend (a game's and exchange's server, not rebuilt here):
 * a tiny JSON writer and reader for its answers. Maps and lists become objects and arrays,
 * BigDecimal becomes a plain decimal string (the app reads decimals with getString).
 */
package com.norvonor.firefox.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** An object from key, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(first ? "" : ",");
                first = false;
                str(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Iterable<?>) v) {
                sb.append(first ? "" : ",");
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof int[]) {
            List<Integer> l = new ArrayList<>();
            for (int i : (int[]) v) {
                l.add(i);
            }
            write(sb, l);
        } else if (v instanceof BigDecimal) {
            str(sb, ((BigDecimal) v).stripTrailingZeros().toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            str(sb, v.toString());
        }
    }

    private static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    /** Reads the flat string members of a JSON object (the push tag requests); nested values are skipped. */
    static Map<String, String> readFlat(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        int[] i = {s.indexOf('{') + 1};
        while (i[0] > 0 && i[0] < s.length()) {
            skipWs(s, i);
            if (i[0] >= s.length() || s.charAt(i[0]) != '"') {
                break;
            }
            String k = readStr(s, i);
            skipWs(s, i);
            i[0]++; // ':'
            skipWs(s, i);
            char c = s.charAt(i[0]);
            if (c == '"') {
                m.put(k, readStr(s, i));
            } else {
                int start = i[0];
                int depth = 0;
                while (i[0] < s.length()) {
                    char d = s.charAt(i[0]);
                    if (d == '[' || d == '{') {
                        depth++;
                    } else if (d == ']' || d == '}') {
                        if (depth-- == 0) {
                            break;
                        }
                    } else if (d == ',' && depth == 0) {
                        break;
                    }
                    i[0]++;
                }
                // Unlike a full JSON reader, a number, true, false, null or a nested array or
                // object is not skipped or converted but stored as its raw trimmed text: 12 gives
                // "12" and [1,2] gives "[1,2]".
                m.put(k, s.substring(start, i[0]).trim());
            }
            skipWs(s, i);
            if (i[0] < s.length() && s.charAt(i[0]) == ',') {
                i[0]++;
            } else {
                break;
            }
        }
        return m;
    }

    private static void skipWs(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
            i[0]++;
        }
    }

    private static String readStr(String s, int[] i) {
        StringBuilder sb = new StringBuilder();
        i[0]++;
        while (s.charAt(i[0]) != '"') {
            char c = s.charAt(i[0]++);
            if (c == '\\') {
                c = s.charAt(i[0]++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16);
                    i[0] += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            sb.append(c);
        }
        i[0]++;
        return sb.toString();
    }
}
