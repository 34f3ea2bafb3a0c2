/*
 * Percent-encodes text for query strings and form bodies by walking its UTF-8 bytes one at a time.
 */
package com.garnolia.yourtiming;

import java.nio.charset.StandardCharsets;

class UrlEncoder {
    private static final String UNRESERVED = "-_.!~*'()";

    /**
     * Works as JavaScript's encodeURIComponent: letters, digits and -_.!~*'() stay, every other
     * UTF-8 byte becomes %XX.
     */
    static String encodeURIComponent(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            // b & 0xFF turns the signed byte into 0 to 255, so no byte of a non-ASCII character
            // passes the tests; é is bytes C3 A9 and becomes %C3%A9.
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || UNRESERVED.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // Each byte gives two upper-case hex digits, high nibble first: a space, 32, gives
                // %20.
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }
}
