/*
 * Guesses a language code from the writing system of a text's letters and wraps it in a task whose
 * listeners fire as soon as they are added. identify counts letters per script, lets any kana
 * decide Japanese, and otherwise picks the script with the most letters. identifyLanguage turns a
 * null answer into an IllegalArgumentException held by the IdentifyTask, so a task carries either
 * a code or an error, never both.
 */
package com.selviro.ai.util;

import java.lang.Character.UnicodeBlock;

/**
 * 文本语言识别：按文字所属的书写系统判断语言代码（zh、ja、ko、ru、ar、th、hi、el、en…），
 * 无法判断时走失败回调
 */
public class LanguageIdentifierUtil {

    /**
     * LanguageIdentifier has no fields, so one instance serves every caller.
     */
    private static final LanguageIdentifier identifier = new LanguageIdentifier();

    public static LanguageIdentifier getLanguageIdentifier() {
        return identifier;
    }

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public static class LanguageIdentifier {

        public IdentifyTask identifyLanguage(String text) {
            String code = identify(text);
            return new IdentifyTask(code, code == null ? new IllegalArgumentException("undetermined language") : null);
        }

        static String identify(String text) {
            if (text == null) {
                return null;
            }
            int han = 0, kana = 0, hangul = 0, cyrillic = 0, arabic = 0, thai = 0, devanagari = 0, greek = 0, latin = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                i += Character.charCount(cp);
                // Digits, spaces and punctuation are skipped, so "123 !" counts nothing and yields
                // null.
                if (!Character.isLetter(cp)) {
                    continue;
                }
                UnicodeBlock block = UnicodeBlock.of(cp);
                // Kana is checked by block, so only letters in the Hiragana and Katakana blocks
                // count; letters of scripts absent from the chain below, such as Hebrew, are not
                // counted at all.
                if (block == UnicodeBlock.HIRAGANA || block == UnicodeBlock.KATAKANA) {
                    kana++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                    han++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HANGUL) {
                    hangul++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.CYRILLIC) {
                    cyrillic++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.ARABIC) {
                    arabic++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.THAI) {
                    thai++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.DEVANAGARI) {
                    devanagari++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.GREEK) {
                    greek++;
                } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.LATIN) {
                    latin++;
                }
            }
            // Any kana marks Japanese even among kanji.
            if (kana > 0) return "ja";
            int[] counts = {han, hangul, cyrillic, arabic, thai, devanagari, greek, latin};
            String[] codes = {"zh", "ko", "ru", "ar", "th", "hi", "el", "en"};
            int best = -1;
            // Only a strictly larger count replaces the leader, so ties go to the earlier entry:
            // two Han and two Latin letters give "zh", while "Hello мир" (5 Latin, 3 Cyrillic)
            // gives "en".
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) {
                    best = i;
                }
            }
            // With no counted letters, as for an empty string, best stays -1 and the result is
            // null.
            return best < 0 ? null : codes[best];
        }
    }

    public static class IdentifyTask {
        private final String result;
        private final Exception error;

        IdentifyTask(String result, Exception error) {
            this.result = result;
            this.error = error;
        }

        public IdentifyTask addOnSuccessListener(OnSuccessListener<String> listener) {
            // The result was computed before any listener existed, so the listener runs
            // synchronously on the calling thread during this call; a null listener is skipped and
            // chaining still works.
            if (error == null && listener != null) {
                listener.onSuccess(result);
            }
            return this;
        }

        public IdentifyTask addOnFailureListener(OnFailureListener listener) {
            if (error != null && listener != null) {
                listener.onFailure(error);
            }
            return this;
        }
    }
}
