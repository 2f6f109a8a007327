package com.mobile.eris.custom;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * The user name field's filter: lower case letters, digits, '_' and '-' only; anything else typed
 * or pasted is dropped (capitals are lowered).
 */
public final class Filter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = Character.toLowerCase(source.charAt(i));
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                kept.append(c);
            }
        }
        return kept.length() == end - start && source.subSequence(start, end).toString().equals(kept.toString()) ? null : kept;
    }
}
