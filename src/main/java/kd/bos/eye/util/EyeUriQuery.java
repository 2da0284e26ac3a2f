/*
 * Splits a query on '&', splits each pair at its first '=', and URL-decodes key and value as
 * UTF-8. A null or empty query, like empty pairs, adds nothing to the map.
 */
package kd.bos.eye.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a URI query such as "a=1&b=x%20y" into a mutable map of decoded values.
 */
public class EyeUriQuery {

    public static Map<String, String> toMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c". A pair without
            // '=' maps to "". A repeated key keeps its last value, and a bare '+' decodes to a
            // space.
            int pos = pair.indexOf('=');
            String key = pos < 0 ? pair : pair.substring(0, pos);
            String value = pos < 0 ? "" : pair.substring(pos + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
