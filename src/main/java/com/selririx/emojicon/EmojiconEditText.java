package com.selririx.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that shows the emojis typed or inserted into it at the emoji size.
 */
public class EmojiconEditText extends EditText {

    private int emojiconSize;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Takes the emoji size from the text size and applies it to the text already there. */
    public void init() {
        emojiconSize = Math.round(getTextSize() / getResources().getDisplayMetrics().density);
        EmojiconHandler.addEmojis(getText(), emojiconSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (emojiconSize > 0) {
            EmojiconHandler.addEmojis(getText(), emojiconSize);
        }
    }

    public void setEmojiconSize(int sizeDip) {
        emojiconSize = sizeDip;
        EmojiconHandler.addEmojis(getText(), emojiconSize);
    }
}
