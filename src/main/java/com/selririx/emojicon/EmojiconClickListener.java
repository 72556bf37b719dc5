package com.selririx.emojicon;

import com.selririx.emojicon.emoji.Emojicon;

/**
 * Told which emoji was clicked in an {@link EmojiconsPopup}.
 */
public interface EmojiconClickListener {
    void onEmojiconClick(Emojicon emojicon);
}
