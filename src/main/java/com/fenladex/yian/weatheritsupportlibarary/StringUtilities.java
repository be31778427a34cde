/*
 * Two small text helpers: accent removal for search queries, and joining key pieces in order.
 */
package com.fenladex.yian.weatheritsupportlibarary;

import java.text.Normalizer;

/**
 * String helpers for the search query and the billing key.
 */
public class StringUtilities {

    //Trim the text and drop its accents
    public static String normalizeString(String text) {
        // NFD splits a letter like ü into u plus a combining mark, which the regex removes. For
        // example, "  Zürich " becomes Zurich. A null text would throw on trim.
        String decomposed = Normalizer.normalize(text.trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    //Join the key parts as they are, in order
    public static String generateBase64EncodedPublicKey(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
