/*
 * Wraps the text in a SpannableString, colours each non-overlapping occurrence of the keyword,
 * then sets the result on the TextView.
 */
package com.obnetia.juer.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class StringUtils {

    /**
     * Shows text in tv with every occurrence of keyword in the colour colorId.
     */
    public static void setInnerTextColor(String text, String keyword, int colorId, Context context, TextView tv) {
        // Null text becomes empty, so the span and the search below both work on a real string.
        if (text == null) text = "";
        SpannableString span = new SpannableString(text);
        // A null or empty keyword colours nothing; an empty one would match at every index without
        // advancing the search.
        if (!TextUtils.isEmpty(keyword)) {
            int color = context.getResources().getColor(colorId);
            int start = text.indexOf(keyword);
            while (start >= 0) {
                span.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching on from the end of the last match keeps matches from overlapping: in
                // "aaaa" with keyword "aa", spans cover 0 to 2 and 2 to 4.
                start = text.indexOf(keyword, start + keyword.length());
            }
        }
        tv.setText(span);
    }
}
