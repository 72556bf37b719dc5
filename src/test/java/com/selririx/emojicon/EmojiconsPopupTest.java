package com.selririx.emojicon;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selririx.emojicon.emoji.Emojicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiconsPopupTest {

	@Test
	public void reportsTheClickedEmojiAndBackspace() {
		Context context = RuntimeEnvironment.getApplication();
		EmojiconsPopup popup = new EmojiconsPopup(new View(context), context);
		final List<String> events = new ArrayList<String>();
		popup.setOnEmojiconClickListener(new EmojiconClickListener() {
			@Override
			public void onEmojiconClick(Emojicon emojicon) {
				events.add(emojicon.getEmoji());
			}
		});
		popup.setOnBackspaceClickListener(new EmojiconsPopup.OnBackspaceClickListener() {
			@Override
			public void onBackspaceClick() {
				events.add("backspace");
			}
		});
		LinearLayout content = (LinearLayout) popup.getContentView();
		GridView grid = (GridView) content.getChildAt(1);
		grid.performItemClick(null, 2, 2);
		((Button) content.getChildAt(0)).performClick();
		assertEquals(2, events.size());
		assertEquals(new String(Character.toChars(Emojicon.CODE_POINTS[2])), events.get(0));
		assertEquals("backspace", events.get(1));
	}

	@Test
	public void sizesOnlyTheEmojiRunsOfAText() {
		// "Hi ", thumbs up with a skin tone (two code points, four chars), " ok".
		SpannableStringBuilder text = new SpannableStringBuilder("Hi \uD83D\uDC4D\uD83C\uDFFD ok");
		EmojiconHandler.addEmojis(text, 20);
		EmojiconHandler.addEmojis(text, 20);
		EmojiconHandler.EmojiSizeSpan[] spans = text.getSpans(0, text.length(), EmojiconHandler.EmojiSizeSpan.class);
		assertEquals(1, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(7, text.getSpanEnd(spans[0]));
		assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, text.getSpanFlags(spans[0]));
	}
}
