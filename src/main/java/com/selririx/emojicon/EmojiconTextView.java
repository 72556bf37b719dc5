package com.selririx.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows the emojis of its text at the emoji size.
 */
public class EmojiconTextView extends TextView {

    private int emojiconSize;

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        emojiconSize = Math.round(getTextSize() / getResources().getDisplayMetrics().density);
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || emojiconSize <= 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(builder, emojiconSize);
        super.setText(builder, type);
    }

    /** Sets the size, in dip, the emojis are shown at, and shows the text again with it. */
    public void setEmojiconSize(int sizeDip) {
        emojiconSize = sizeDip;
        setText(getText());
    }
}
