/*
 * Maps characters for display only: each a to z is drawn as the matching A to Z, while the text
 * the view holds stays as typed.
 */
package com.quamera.ipc.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed letters in upper case; the text itself is left as typed.
 */
public class AutoCaseTransformationMethod extends ReplacementTransformationMethod {
    /**
     * The two arrays must have the same length and line up by index, because each original
     * character is replaced by the one at the same position.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
