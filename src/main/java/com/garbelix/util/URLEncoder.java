/*
 * Wraps java.net.URLEncoder with UTF-8 fixed: a space becomes + and each unsafe character becomes
 * %XX per UTF-8 byte.
 */
package com.garbelix.util;

import java.io.UnsupportedEncodingException;

/**
 * URL-encodes text as UTF-8.
 */
public class URLEncoder {

    public static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
