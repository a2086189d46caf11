/*
 * Builds the request signature: sign collects the params into a sorted sign string, and md5 hashes
 * it with the app key appended. The returned Pair lets callers send the sign and still log or
 * compare the plain string.
 */
package com.sf.sdk.util;

import android.text.TextUtils;
import android.util.Pair;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request params with the app key.
 */
public class SignUtils {

    /**
     * The params other than sign and empty values, sorted by key and joined as k=v with '&', make
     * the sign string; the sign is the lowercase hex MD5 of the sign string followed by the app
     * key. The key itself is not part of the returned sign string.
     *
     * @return Pair(sign, signString)
     */
    public static Pair<String, String> sign(Map params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by the keys' natural order, so the keys must be comparable with each
        // other, in practice all Strings; a null key throws.
        for (Object e : new TreeMap(params).entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
            // Example: {b=2, a=1, sign=x, c=""} yields "a=1&b=2"; null values are skipped too.
            if (!"sign".equals(entry.getKey()) && !TextUtils.isEmpty(value)) {
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(value);
            }
        }
        String signString = sb.toString();
        return new Pair<>(md5(signString + appKey), signString);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // The text is encoded as UTF-8 before hashing, and each byte becomes two lowercase hex
            // digits, giving 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked failures of the digest or the encoding become an unchecked exception, so
            // callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
