/*
 * Escapes text for a PDF literal string: a backslash goes before each parenthesis or backslash
 * that is not already part of an escape pair. indexOfAny is a quick pre-check, and text without
 * those characters is returned unchanged.
 */
package com.garvitro.prx.util.pdf;

/**
 * Helper class
 */
public class PDFHelper {
    private static final char[] CHARACTERS_THAT_MUST_BE_ESCAPED = {'(', ')', '\\'};

    public static String escape(String input) {

        String output = input;

        // The input must be non-null. For example, "a(b" becomes "a\(b", while "a\(b" is left as
        // it is.
        if (indexOfAny(input, CHARACTERS_THAT_MUST_BE_ESCAPED) >= 0) {
            final StringBuilder outputBuffer = new StringBuilder();

            for (int i = 0; i < input.length(); i++) {
                final char current = input.charAt(i);
                if (appendEscape(input, current, i)) outputBuffer.append("\\"); //$NON-NLS-1$
                outputBuffer.append(current);
            }

            output = outputBuffer.toString();
        }
        return output;
    }

    private static boolean appendEscape(final String input, final char current, final int indexInInput) {
        switch (current) {
            case '(':
            case ')':
                return indexInInput <= 0 || input.charAt(indexInInput - 1) != '\\';
            case '\\':
                return indexInInput + 1 >= input.length() || (input.charAt(indexInInput + 1) != '(' && input.charAt(indexInInput + 1) != ')' && input.charAt(indexInInput + 1) != '\\');
            default:
                return false;
        }
    }

    /**
     * Returns the position of the first listed character found, checking in list order rather than
     * by position: for "a)(" with '(' then ')' it returns 2, not 1.
     */
    public static int indexOfAny(String input, char... anySubString) {
        for (char c : anySubString) {
            final int index = input.indexOf(c);
            if (index >= 0) return index;
        }
        return -1;
    }
}
