package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

/** Stand-in for the Places SDK prediction: the texts mark the matched query words with the given style. */
public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String fullText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String fullText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return mark(primaryText, style);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return mark(fullText, style);
    }

    private SpannableString mark(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style != null) {
            String lower = text.toLowerCase(Locale.ROOT);
            // Only the first case-insensitive occurrence of each query word is styled here,
            // whereas the SDK styles the match ranges the service reports.
            for (String word : query.split("[\\s,]+")) {
                int start = word.isEmpty() ? -1 : lower.indexOf(word);
                if (start >= 0) {
                    spannable.setSpan(CharacterStyle.wrap(style), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
