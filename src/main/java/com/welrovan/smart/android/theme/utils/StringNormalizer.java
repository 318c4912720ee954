package com.welrovan.smart.android.theme.utils;

import java.text.Normalizer;

/**
 * Folds text for fuzzy search: lower case and, unless kept, accents removed. The result remembers
 * for each folded code point the index of the char it came from, so matches can be highlighted in
 * the original text.
 */
public final class StringNormalizer {

    private StringNormalizer() {
    }

    public static Result normalizeWithResult(String text, boolean keepAccents) {
        int length = text.length();
        IntSequenceBuilder codePoints = new IntSequenceBuilder(length);
        IntSequenceBuilder positions = new IntSequenceBuilder(length);
        int i = 0;
        while (i < length) {
            int codePoint = text.codePointAt(i);
            // Decompose, so an accented letter becomes its base letter and combining marks
            String decomposed = keepAccents ? new String(Character.toChars(codePoint))
                    : Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFD);
            int j = 0;
            while (j < decomposed.length()) {
                int c = decomposed.codePointAt(j);
                if (keepAccents || Character.getType(c) != Character.NON_SPACING_MARK) {
                    codePoints.add(Character.toLowerCase(c));
                    positions.add(i);
                }
                j += Character.charCount(c);
            }
            i += Character.charCount(codePoint);
        }
        return new Result(length, codePoints.toArray(), positions.toArray());
    }

    public static class Result {
        private final int length;
        public final int[] codePoints;
        private final int[] positions;

        Result(int length, int[] codePoints, int[] positions) {
            this.length = length;
            this.codePoints = codePoints;
            this.positions = positions;
        }

        /**
         * Maps an index in codePoints to the char index in the original text; the index after the
         * last code point maps to the end of the text.
         */
        public int mapPosition(int codePointIndex) {
            if (codePointIndex < positions.length) {
                return positions[codePointIndex];
            }
            return length;
        }
    }
}
