package com.garvavo.modernage.libgdx.fontUtils;

import com.badlogic.gdx.utils.Array;

/**
 * Arabic letters (U+0621 to U+064A) and their contextual presentation forms (U+FE80 on), which
 * the map font is generated with. The forms of each letter follow one another in the order
 * isolated, final, initial, medial; letters that join only to the right have the first two.
 */
public class ArUtils {

    static final char LAM = '\u0644';
    static final char TATWEEL = '\u0640';

    /** Number of presentation forms of each letter from U+0621, 0 for letters without any. */
    private static final int[] FORM_COUNTS = {
            1, 2, 2, 2, 2, 4, 2, 4, 2, 4, 4, 4, 4, 4, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4,
            0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4, 2, 2, 4};
    private static final char[] FIRST_FORMS = new char[FORM_COUNTS.length];

    static {
        char form = '\uFE80';
        for (int i = 0; i < FORM_COUNTS.length; i++) {
            FIRST_FORMS[i] = form;
            form += FORM_COUNTS[i];
        }
    }

    /** Every Arabic letter and presentation form, for the font's character set. */
    public static Array<Character> getAllChars() {
        Array<Character> chars = new Array<>();
        for (char c = '\u0621'; c <= '\u064A'; c++) {
            chars.add(c);
        }
        for (char c = '\uFE80'; c <= '\uFEFC'; c++) {
            chars.add(c);
        }
        return chars;
    }

    /** Number of forms of c; 0 when c is no shaped Arabic letter. */
    static int formCount(char c) {
        int index = c - '\u0621';
        return index >= 0 && index < FORM_COUNTS.length ? FORM_COUNTS[index] : 0;
    }

    /** Form 0 isolated, 1 final, 2 initial, 3 medial of the letter c. */
    static char form(char c, int form) {
        return (char) (FIRST_FORMS[c - '\u0621'] + form);
    }

    /** The lam-alef ligature for the alef variant c (isolated; +1 final), or 0 for other letters. */
    static char lamAlef(char c) {
        switch (c) {
            case '\u0622':
                return '\uFEF5';
            case '\u0623':
                return '\uFEF7';
            case '\u0625':
                return '\uFEF9';
            case '\u0627':
                return '\uFEFB';
            default:
                return 0;
        }
    }
}
