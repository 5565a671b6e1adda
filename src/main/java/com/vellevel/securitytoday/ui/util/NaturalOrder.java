package com.vellevel.securitytoday.ui.util;

public class NaturalOrder {

    private static boolean isDigit(char ch) {
        // ASCII '0' to '9' only. Other Unicode digits are treated as text.
        return ch >= 48 && ch <= 57;
    }

    /**
     * Returns the run of digits or non-digits starting at pos; the length of string is passed in.
     **/
    private static String nextChunk(String string, int length, int pos) {
        // Requires pos < length. The returned chunk always has at least one char.
        StringBuilder chunkStr = new StringBuilder();
        char ch = string.charAt(pos);
        chunkStr.append(ch);
        int i = pos + 1;

        if (isDigit(ch)) {
            while (i < length) {
                ch = string.charAt(i);
                if (!isDigit(ch)) {
                    break;
                }
                chunkStr.append(ch);
                i++;
            }
        }
        else {
            while (i < length) {
                ch = string.charAt(i);
                if (isDigit(ch)) {
                    break;
                }
                chunkStr.append(ch);
                i++;
            }
        }
        return chunkStr.toString();
    }

    /**
     * @param s1 first String
     * @param s2 second String
     * @return a negative number, 0 or a positive number as s1 is less than, equal to, or greater than s2
     */
    public static int compare(String s1, String s2) {
        int thisMarker = 0, thatMarker = 0;
        // null counts as empty, so compare(null, "") is 0.
        int s1Length = s1 == null ? 0 : s1.length();
        int s2Length = s2 == null ? 0 : s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = nextChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();

            String thatChunk = nextChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result;
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                // A longer digit run is larger: "img12" vs "img9" gives 2 - 1 = 1. Leading zeros
                // count, so "007" sorts after "7".
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different digit counts
                if (result == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            }
            else {
                result = thisChunk.compareToIgnoreCase(thatChunk);
            }

            if (result != 0)
                return result;
        }

        // Reached when every compared chunk matched. "abc" vs "abc1" gives 3 - 4 = -1, and
        // case-only differences like "a" vs "A" give 0.
        return s1Length - s2Length;
    }
}
