package com.selririx.emojicon;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

/**
 * Gives the emojis in a text their own size, the way the emoji views show them.
 */
public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    /** True for the code points that belong to an emoji, joiners and modifiers included. */
    static boolean isEmojiPart(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D || codePoint == 0xFE0F;
    }

    /**
     * Sets an absolute size (in dip) on each run of emoji code points in the text; other text
     * keeps its size. A size of 0 or less leaves the text as it is.
     */
    public static void addEmojis(Spannable text, int sizeDip) {
        if (text == null || sizeDip <= 0) {
            return;
        }
        for (AbsoluteSizeSpan old : text.getSpans(0, text.length(), EmojiSizeSpan.class)) {
            text.removeSpan(old);
        }
        int i = 0;
        while (i < text.length()) {
            int cp = Character.codePointAt(text, i);
            if (!isEmojiPart(cp)) {
                i += Character.charCount(cp);
                continue;
            }
            int start = i;
            while (i < text.length() && isEmojiPart(cp = Character.codePointAt(text, i))) {
                i += Character.charCount(cp);
            }
            text.setSpan(new EmojiSizeSpan(sizeDip), start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The size span this handler sets, so that it can find and replace its own spans. */
    static final class EmojiSizeSpan extends AbsoluteSizeSpan {
        EmojiSizeSpan(int sizeDip) {
            super(sizeDip, true);
        }
    }
}
