/*
 * Reads HTTP response headers with case-insensitive name lookup. parseCharset takes the charset
 * parameter from Content-Type. parseCacheHeaders builds a Cache.Entry whose expiry comes from
 * Cache-Control max-age or, failing that, from Expires measured against Date. Dates that are
 * absent or unparsable count as 0.
 */
package cn.com.dordevel.util.volley.toolbox;

import cn.com.dordevel.util.volley.Cache;
import cn.com.dordevel.util.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 解析HTTP响应头
 */
public class HttpHeaderParser {

    /**
     * 从Content-Type中取字符集，没有时按UTF-8（JSON的默认编码）
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            // For a value of application/json; charset="gbk", the second parameter splits into
            // charset and "gbk", and the quotes are stripped to give gbk.
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    /**
     * 由响应头生成缓存条目，响应不允许缓存时返回null
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        long now = System.currentTimeMillis();
        long serverDate = parseDate(header(headers, "Date"));
        long expires = parseDate(header(headers, "Expires"));
        long maxAge = -1;
        String cacheControl = header(headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // no-cache or no-store ends parsing with null even when a max-age token came
                // earlier.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException e) {
                        // A malformed max-age counts as 0, so ttl equals now.
                        maxAge = 0;
                    }
                }
            }
        }
        long ttl = 0;
        // max-age=60 gives now + 60000 ms. Without max-age, an Expires 300 s after Date gives now
        // + 300000 ms, taking the difference on the server's own clock. With neither, ttl stays 0.
        if (maxAge >= 0) {
            ttl = now + maxAge * 1000;
        } else if (serverDate > 0 && expires >= serverDate) {
            ttl = now + (expires - serverDate);
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = header(headers, "ETag");
        entry.serverDate = serverDate;
        entry.lastModified = parseDate(header(headers, "Last-Modified"));
        entry.ttl = ttl;
        entry.softTtl = ttl;
        entry.responseHeaders = headers;
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** 解析RFC 1123格式的日期，失败返回0 */
    private static long parseDate(String value) {
        if (value == null) {
            return 0;
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own. Locale.US keeps the
        // English day and month names parseable whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
