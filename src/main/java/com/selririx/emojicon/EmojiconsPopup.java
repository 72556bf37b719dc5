package com.selririx.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selririx.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup keyboard of emojis that takes the place of the soft keyboard at the bottom of the
 * screen. It tells its listeners which emoji was clicked, when backspace was clicked and when the
 * soft keyboard closed.
 */
public class EmojiconsPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Told when the soft keyboard closes. */
    public interface OnKeyboardCloseListener {
        void onKeyboardClose();
    }

    /** Told when the popup's backspace button is clicked. */
    public interface OnBackspaceClickListener {
        void onBackspaceClick();
    }

    /** Height used until the soft keyboard has been seen once. */
    private static final int DEFAULT_HEIGHT_DIP = 250;
    /** A visible-frame shrink larger than this many dip counts as an open keyboard. */
    private static final int KEYBOARD_MIN_HEIGHT_DIP = 100;

    private final View rootView;
    private final Context context;
    private final List<Emojicon> emojicons = new ArrayList<Emojicon>();
    private OnKeyboardCloseListener keyboardCloseListener;
    private OnBackspaceClickListener backspaceClickListener;
    private EmojiconClickListener emojiconClickListener;
    private boolean keyboardOpen = false;
    private boolean pendingOpen = false;
    private int keyboardHeight = 0;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        this.context = context;
        for (int codePoint : Emojicon.CODE_POINTS) {
            emojicons.add(Emojicon.fromCodePoint(codePoint));
        }
        setContentView(createView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, dip(DEFAULT_HEIGHT_DIP));
    }

    private int dip(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private View createView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFEEEEEE);

        Button backspace = new Button(context);
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceClickListener != null) {
                    backspaceClickListener.onBackspaceClick();
                }
            }
        });
        layout.addView(backspace, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dip(40));
        grid.setAdapter(new ArrayAdapter<Emojicon>(context, android.R.layout.simple_list_item_1, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getEmoji());
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (emojiconClickListener != null) {
                    emojiconClickListener.onEmojiconClick(emojicons.get(position));
                }
            }
        });
        layout.addView(grid, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /**
     * Watches the root view's visible frame so the popup learns when the soft keyboard opens or
     * closes, and takes the keyboard's height.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int heightDifference = screenHeight - visible.bottom;
        if (heightDifference > dip(KEYBOARD_MIN_HEIGHT_DIP)) {
            keyboardHeight = heightDifference;
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            keyboardOpen = true;
            if (pendingOpen) {
                showAtBottom();
                pendingOpen = false;
            }
        } else {
            boolean wasOpen = keyboardOpen;
            keyboardOpen = false;
            if (wasOpen && keyboardCloseListener != null) {
                keyboardCloseListener.onKeyboardClose();
            }
        }
    }

    private void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /** Shows the popup at the bottom of the root view's window. */
    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup now if the keyboard is open, otherwise as soon as it opens. */
    public void showAtBottomPending() {
        if (isKeyboardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    public void setOnKeyboardCloseListener(OnKeyboardCloseListener listener) {
        this.keyboardCloseListener = listener;
    }

    public void setOnEmojiconClickListener(EmojiconClickListener listener) {
        this.emojiconClickListener = listener;
    }

    public void setOnBackspaceClickListener(OnBackspaceClickListener listener) {
        this.backspaceClickListener = listener;
    }
}
