package com.obnetia.juer.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class CheckCode {
    /** The list of words that comments may not show, one a line. */
    private static final String SENSITIVE_WORDS = "sensitive_words.txt";

    /** A mainland mobile number: 11 digits, starting 13-19. */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    /** The text with each sensitive word replaced by as many '*'. */
    public static String checkSensitive(Context context, String text) {
        if (TextUtils.isEmpty(text)) return text;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SENSITIVE_WORDS), "UTF-8"))) {
            String word;
            while ((word = reader.readLine()) != null) {
                word = word.trim();
                if (word.length() > 0) {
                    text = text.replace(word, new String(new char[word.length()]).replace('\0', '*'));
                }
            }
        } catch (IOException e) {
            LogUtils.e("checkSensitive " + e);
        }
        return text;
    }
}
