/*
 * Lets the user edit one text value, with an emoji popup that can stand in for the soft keyboard,
 * and returns the text to the caller as the activity result under UP_VAL. OK returns the field's
 * text with RESULT_OK, and cancel returns a single space with RESULT_CANCELED. The emoji button
 * and the popup's listeners keep the button icon in step with what is showing: the keyboard icon
 * while the popup is up, and the smiley once it is dismissed.
 */
package com.selririx.cliyp.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.emojicon.EmojiconEditText;
import com.selririx.emojicon.EmojiconsPopup;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class EditSliQName extends BaseActivity implements View.OnClickListener {

	private EmojiconsPopup emojiPopup = null;
    private EmojiconEditText nameEditText = null;
    private ImageView emojiButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_sliq_name_status);
		initActionBar(EditSliQName.this);
		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		// The starting intent must carry extras holding a TITLE string, which becomes the toolbar
		// title.
		fullParentTitleView.setText(getIntent().getExtras().getString("TITLE"));
		backButton.setVisibility(View.GONE);
		Button cancel = (Button)findViewById(R.id.cancel);
		Button save = (Button)findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		
		emojiButton = (ImageButton) findViewById(R.id.img_btn_name_emoji);
		emojiButton.setOnClickListener(this);
		this.nameEditText = (EmojiconEditText) findViewById(R.id.name_status);
        this.nameEditText.setOnClickListener(this);
        View rootView = findViewById(R.id.edit_sliq_name_status_layout);
        emojiPopup = new EmojiconsPopup(rootView, this);
		emojiPopup.setSizeForSoftKeyboard();

		// If the emoji popup is dismissed, change emojiButton to smiley icon
		emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public final void onDismiss() {
				emojiButton.setImageResource(R.drawable.smiley);
			}
		});

		// Dismiss the emoji popup if it is showing
		emojiPopup.setOnKeyboardCloseListener(new EmojiconsPopup.OnKeyboardCloseListener() {
			@Override
			public final void onKeyboardClose() {
				if (emojiPopup.isShowing()) {
					emojiPopup.dismiss();
				}
			}
		});

		// On emoji clicked, add it to edit_txt
		emojiPopup.setOnEmojiconClickListener(new com.selririx.emojicon.EmojiconClickListener() {
			@Override
			public final void onEmojiconClick(com.selririx.emojicon.emoji.Emojicon emoji) {
				if (nameEditText == null || emoji == null) {
					return;
				}

				// Inserts at the cursor or replaces the selection. Min and max handle a selection
				// made backwards: with start 5 and end 2, characters 2 to 5 are replaced. A
				// negative start means there is no cursor, so the emoji is appended instead.
				int start = nameEditText.getSelectionStart();
				int end = nameEditText.getSelectionEnd();
				if (start < 0) {
					nameEditText.append(emoji.getEmoji());
				} else {
					nameEditText.getText().replace(Math.min(start, end),
							Math.max(start, end), emoji.getEmoji(), 0,
							emoji.getEmoji().length());
				}
			}
		});

		// On backspace clicked, emulate the KEYCODE_DEL key event
		emojiPopup.setOnBackspaceClickListener(new EmojiconsPopup.OnBackspaceClickListener() {
			@Override
			public final void onBackspaceClick() {
				// Builds a DEL key-down event (action 0 is ACTION_DOWN) marked as coming from the
				// soft keyboard, so the field deletes just as a keyboard backspace would.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				nameEditText.dispatchKeyEvent(event);
			}
		});
	}
	@Override
	public void onClick(View view) {
		Logger2.logInfo("here id is "+view.getId());
		
		hideOptionsMenu();
		switch (view.getId()) {
		case R.id.img_btn_name_emoji:
			// When the popup is hidden and the keyboard is already open, the popup shows at once.
			// Otherwise the field takes focus, showAtBottomPending is called and the soft keyboard
			// is requested.
			if(!emojiPopup.isShowing()){
				if(emojiPopup.isKeyboardOpen()){
					emojiPopup.showAtBottom();
					emojiButton.setImageResource(R.drawable.keyboard);
				} else {
					nameEditText.setFocusableInTouchMode(true);
					nameEditText.requestFocus();
					emojiPopup.showAtBottomPending();
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
					emojiButton.setImageResource(R.drawable.keyboard);
	
				}
			}else{
				emojiPopup.dismiss();
			}
			break;
		case R.id.name_status:
			// Tapping the text field dismisses the popup, whose dismiss listener sets the smiley
			// icon back.
			emojiPopup.dismiss();
			break;
		case R.id.cancel:
			final Intent in = new Intent();
			// Cancel still returns an intent, carrying a single space rather than the typed text.
			in.putExtra("UP_VAL", " ");
			setResult(RESULT_CANCELED, in);
			finish();
			break;
		case R.id.ok:
			final String inStr = nameEditText.getText().toString();
			final Intent dn = new Intent();
			dn.putExtra("UP_VAL", inStr);
			setResult(RESULT_OK, dn);
			finish();
			break;
		}
	}
	


}
