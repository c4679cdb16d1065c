/*
 * Shapes the text in one pass, then reverses it. Each Arabic letter's form is chosen from its
 * neighbours, a lam followed by an alef variant becomes one ligature, and reverse writes the
 * result back to front. Characters that ArUtils gives no forms pass through unchanged.
 */
package com.garvavo.modernage.libgdx.fontUtils;

/**
 * Prepares Arabic text for a left-to-right bitmap font: each letter gets its contextual form,
 * lam followed by alef becomes one ligature, and the line is reversed, keeping runs of digits and
 * Latin letters in their own order.
 */
public class ArFont {

    public String getText(String text) {
        StringBuilder shaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int count = ArUtils.formCount(c);
            if (count == 0) {
                shaped.append(c);
                continue;
            }
            // The previous character joins toward this one only if it is a four-form letter or
            // tatweel.
            boolean joinsBefore = i > 0 && joinsForward(text.charAt(i - 1));
            char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
            if (c == ArUtils.LAM && ArUtils.lamAlef(next) != 0) {
                // The ligature takes its final form (+1) when the previous letter joins to it; the
                // alef is consumed.
                shaped.append((char) (ArUtils.lamAlef(next) + (joinsBefore ? 1 : 0)));
                i++;
                continue;
            }
            // Only four-form letters join the next character, and only when that character is a
            // letter with more than one form, or tatweel.
            boolean joinsAfter = count == 4 && (ArUtils.formCount(next) > 1 || next == ArUtils.TATWEEL);
            // A four-form letter between two joining letters gets form 3 (medial); at the start of
            // a word, before a joining letter, it gets form 2 (initial).
            int form = count == 1 ? 0 : joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0);
            shaped.append(ArUtils.form(c, form));
        }
        return reverse(shaped);
    }

    private static boolean joinsForward(char c) {
        return ArUtils.formCount(c) == 4 || c == ArUtils.TATWEEL;
    }

    private static String reverse(StringBuilder shaped) {
        StringBuilder result = new StringBuilder(shaped.length());
        int i = shaped.length() - 1;
        while (i >= 0) {
            // A run of ASCII letters and digits is copied whole, in its original order, so a run
            // like "ab3" stays "ab3".
            if (isLeftToRight(shaped.charAt(i))) {
                int end = i;
                while (i >= 0 && isLeftToRight(shaped.charAt(i))) {
                    i--;
                }
                result.append(shaped, i + 1, end + 1);
            } else {
                result.append(shaped.charAt(i--));
            }
        }
        return result.toString();
    }

    private static boolean isLeftToRight(char c) {
        // Spaces and punctuation do not count, so they are reversed one character at a time.
        return c < 0x80 && Character.isLetterOrDigit(c);
    }
}
