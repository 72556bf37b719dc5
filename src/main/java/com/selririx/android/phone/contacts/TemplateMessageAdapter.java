/*
 * Lists template messages loaded from the status table when the adapter is built, followed by one
 * extra row that offers a custom message. Each row shows a template's shown text and emoji, and
 * its holder keeps the sent text as value. A tap on the row or its emoji goes to onClick, which
 * tells the ActionListener either that a custom message was chosen or which template value to
 * send. After the first tap, the sending flag makes every later tap on this adapter be logged and
 * dropped.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.android.cliyp.ActionListener;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Download;
import com.selririx.android.model.Profile;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public final class TemplateMessageAdapter extends ArrayAdapter<Profile>
        implements View.OnClickListener {
    Activity activity = null;
    /**
     * Receives either onCustomMessageSelected() or onActionWithValue() from a tap.
     */
    ActionListener callback = null;
    ArrayList<Download> templates = null;
    ContactKey placeholderContact = null;
    /**
     * Set true by the first accepted tap; nothing in this class sets it back.
     */
    boolean sending = false;

    public TemplateMessageAdapter(Activity activity, ActionListener callback2) {
        super(activity.getApplicationContext(), R.layout.template_msg_view);

        this.activity = activity;
        callback = callback2;

        placeholderContact = new ContactKey("911234567890",
                ServerConfig.xmppHost);
        // Read once here, so templates added to the table later do not appear in this adapter.
        templates = XMPPClient.getInstanse().friendsDataBase
                .statusTable.getTemplates();
    }

    @Override
    public int getCount() {
        int count = 0;

        if (templates != null) {
            // extra row for the custom message option
            count = templates.size() + 1;
        } else {
            // With no template list, the only row is the custom message row; with 3 templates
            // there are 4 rows and position 3 is the custom row.
            count = 1;
        }
        return count;
    }

    public final class TemplateViewHolder {
        public View rowView = null;
        public TextView templateText = null;
        public ImageView emojiButton = null;
        public String value = null;
        public int position = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateViewHolder viewHolder = null;
        View rowView = convertView;
        try {

            if (convertView != null) {
                viewHolder = (TemplateViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.template_msg_view, null,
                        false);

                viewHolder = new TemplateViewHolder();

                Logger2.logInfo("viewHolder " + viewHolder);
                viewHolder.rowView = rowView;
                viewHolder.templateText = (TextView) rowView
                        .findViewById(R.id.templateMessage);
                viewHolder.emojiButton = (ImageView) rowView
                        .findViewById(R.id.emoji);

                // The text view does not handle taps itself, while the emoji view has its own
                // listener; both carry the holder as their tag for onClick.
                viewHolder.templateText.setClickable(false);
                viewHolder.emojiButton.setOnClickListener(this);

                viewHolder.templateText.setTag(viewHolder);
                viewHolder.emojiButton.setTag(viewHolder);

                rowView.setTag(viewHolder);
                rowView.setOnClickListener(this);
            }

            Logger2.logInfo("position = " + position + " viewHolder = "
                    + viewHolder);
            Logger2.logError("[HACK] position = " + position + " getCount() = "
                    + getCount());

            viewHolder.position = position;
            // Text and image are cleared first so a recycled row does not keep another template's
            // content when a field is missing.
            viewHolder.templateText.setText("");
            viewHolder.emojiButton.setImageDrawable(null);
            if (templates == null) {
                viewHolder.templateText.setText(R.string.str_send_custom_msg);
            } else if (position == templates.size()) {
                viewHolder.templateText.setText(R.string.str_send_custom_msg);
            } else {
                // The row shows getShownText() as its text, and a tap sends getSentText().
                Download template = templates.get(position);
                if (template != null) {
                    if (template.getShownText() != null)
                        viewHolder.templateText.setText(template.getShownText());
                    viewHolder.value = template.getSentText();

                    try {
                        // Decoding runs on the UI thread; an OutOfMemoryError is caught, which
                        // leaves the emoji empty instead of ending the app.
                        Bitmap emoji = BitmapFactory.decodeFile(template.getEmojiPath());
                        if (emoji != null) {
                            viewHolder.emojiButton.setImageBitmap(emoji);
                        }
                    } catch (OutOfMemoryError oe) {
                        Logger2.logNotice("Exception = " + oe);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    @Override
    public void onClick(View v) {
        TemplateViewHolder tag = (TemplateViewHolder) v.getTag();
        if (tag == null) {
            Logger2.logNotice("TemplateMessageAdapter Clicked View Holder is Null !!!");
            return;
        }
        // The custom row is recognized by its displayed text matching the str_send_custom_msg
        // string, not by its position.
        CharSequence customText = tag.templateText.getText();
        String customMsgStr = activity.getResources().getString(
                R.string.str_send_custom_msg);

        // Only one message is acted on per adapter instance; a second tap, for example a quick
        // double tap, is dropped here.
        if (sending) {
            Logger2.logNotice("SCMMMM --- dropping message sent already one msg");
        } else {
            sending = true;
            Logger2.logNotice("SCMMMM --- from string xml customMsgStr = "
                    + customMsgStr + " from view holder customText = "
                    + customText);
            if (customText.equals(customMsgStr)) {
                Logger2.logNotice("SCMMMM --- send custom message");
                callback.onCustomMessageSelected();
            } else {
                // All three cases make the same call and send the template's sent text stored in
                // the holder.
                switch (v.getId()) {
                    case R.id.emoji:
                        callback.onActionWithValue(tag.value);
                        break;
                    case R.id.templateMessage:
                        callback.onActionWithValue(tag.value);
                        break;
                    default:
                        callback.onActionWithValue(tag.value);
                        break;
                }
            }
        }
    }
}
