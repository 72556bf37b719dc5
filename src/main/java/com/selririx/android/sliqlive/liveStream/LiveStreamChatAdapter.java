/*
 * Turns a caller-owned list of chat messages into RecyclerView rows that all share one layout.
 * onCreateViewHolder inflates a row and ChatViewHolder caches its views. onBindViewHolder styles
 * the row either as a plain warning line or as a sender bubble with an optional gift icon, tagging
 * the sender name with its message. A tap on the sender name reaches onClick, which reads that tag
 * and reports the sender to the StreamEventCallback; that callback also hears onChatRowBound after
 * each bind.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class LiveStreamChatAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {
    /**
     * Held by reference rather than copied, so the item count and each bind reflect the caller's
     * list as it is at that moment.
     */
    private ArrayList<LiveStreamChatMessage> messages = null;
    private StreamEventCallback chatListener = null;
    private Activity activity = null;
    private View.OnClickListener clickListener = null;

    public LiveStreamChatAdapter(Activity activity, ArrayList<LiveStreamChatMessage> messages,
                                 StreamEventCallback chatListener) {
        this.activity = activity;
        this.messages = messages;
        this.chatListener = chatListener;
        // One listener instance is shared by every row; onClick tells rows apart by view id and
        // tag.
        this.clickListener = this;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View holderView = inflater.inflate(R.layout.live_stream_chat_cell_view, viewGroup, false);
        Logger2.logInfo("viewType = " + 0);
        return new ChatViewHolder(holderView);
    }

    /**
     * Looks up the row's views once per inflated row so that binding does no view searches.
     */
    public final class ChatViewHolder
            extends RecyclerView.ViewHolder {

        public TextView senderNameView = null, giftCountView = null;
        public TextView messageView = null;
        public ImageView giftIconView = null;
        public View rootView = null, dividerView = null, chatTextLayout = null;

        public ChatViewHolder(View itemViewNode) {
            super(itemViewNode);

            senderNameView = (TextView) itemViewNode.findViewById(R.id.txt_live_stream_chat_sender_name);
            messageView = (TextView) itemViewNode.findViewById(R.id.txt_live_stream_chat_text);
            rootView = itemViewNode.findViewById(R.id.root_live_stream_chat_cell_layout);
            chatTextLayout = itemViewNode.findViewById(R.id.chat_text_layout);
            dividerView = itemViewNode.findViewById(R.id.txt_live_stream_chat_divder);

            giftIconView = (ImageView) itemViewNode.findViewById(R.id.img_live_stream_chat_gift_icon);
            giftCountView = (TextView) itemViewNode.findViewById(R.id.txt_live_stream_chat_gift_count);
        }
    }

    @Override
    public void onClick(View view) {
        Logger2.logInfo("v id = " + view.getId());
        switch (view.getId()) {
            case R.id.txt_live_stream_chat_sender_name:
                LiveStreamChatMessage message = (LiveStreamChatMessage) view.getTag();
                chatListener.onUserClicked(new SliqLiveTimedLabel(message.getSenderId(), message.getSenderName()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                  final int position) {
        ChatViewHolder chatHolder = (ChatViewHolder) holder;
        if (position < messages.size()) {
            LiveStreamChatMessage message = messages.get(position);

            Logger2.logInfo("position = " + position + " currentColorCode = " + message.getColorCode());

            // Warnings show only white text on a transparent, unpadded background, with the sender
            // name, divider and gift views hidden.
            if (message.isWarning()) {
                Logger2.logInfo("ShowWarning ....... chat Id = " + "warning id");

                chatHolder.senderNameView.setVisibility(View.GONE);

                chatHolder.messageView.setText(message.getMessageText());
                chatHolder.rootView.setVisibility(View.VISIBLE);
                chatHolder.chatTextLayout.setBackgroundColor(Color.TRANSPARENT);
                chatHolder.messageView.setTextColor(Color.WHITE);
                chatHolder.dividerView.setVisibility(View.GONE);
                chatHolder.chatTextLayout.setPadding(0, 0, 0, 0);
                chatHolder.giftIconView.setVisibility(View.GONE);
                chatHolder.giftCountView.setVisibility(View.GONE);

                if (chatListener != null) {
                    chatListener.onChatRowBound();
                }
            } else {
                // Converts 10 dp and 5 dp to pixels: at density 2.0 the padding is 20 px at the
                // sides and 10 px at top and bottom.
                float scale = activity.getResources().getDisplayMetrics().density;
                int dpAsPixels10 = (int) (10 * scale);
                int dpAsPixels5 = (int) (scale * 5);

                Drawable layoutDrawable = activity.getResources().getDrawable(R.drawable.white_edit_view_round);
                chatHolder.chatTextLayout.setBackground(layoutDrawable);
                chatHolder.chatTextLayout.setPadding(dpAsPixels10, dpAsPixels5, dpAsPixels10, dpAsPixels5);

                chatHolder.senderNameView.setVisibility(View.VISIBLE);
                chatHolder.messageView.setTextColor(Color.BLACK);
                chatHolder.dividerView.setVisibility(View.VISIBLE);

                if (message.isSelf()) {
                    chatHolder.senderNameView.setText("Me");
                } else {
                    chatHolder.senderNameView.setText(message.getSenderName());
                }

                // Colour codes are stored without the '#', so the default ff000000 becomes
                // #ff000000, opaque black; a code that parseColor rejects throws
                // IllegalArgumentException.
                chatHolder.senderNameView.setTextColor(Color.parseColor("#" + message.getColorCode()));
                chatHolder.messageView.setText(message.getMessageText());

                chatHolder.senderNameView.setTag(message);
                chatHolder.senderNameView.setOnClickListener(clickListener);

                if (chatListener != null) {
                    chatListener.onChatRowBound();
                }

                // An id of -1 hides the row but keeps its space, since INVISIBLE views still take
                // part in layout.
                if (message != null && message.getMessageId() != null && message.getMessageId().equals("-1")) {
                    chatHolder.rootView.setVisibility(View.INVISIBLE);
                } else {
                    chatHolder.rootView.setVisibility(View.VISIBLE);
                }

                // A gift object takes priority: its image URL loads through Picasso, an empty URL
                // shows a default picture, and a count of 3 reads " x3". A bare gift flag shows a
                // heart without a count; otherwise both gift views are hidden.
                if (message != null && message.getGift() != null) {
                    chatHolder.giftIconView.setVisibility(View.VISIBLE);

                    chatHolder.giftCountView.setVisibility(View.VISIBLE);

                    if (message.getGift().getImageUrl().isEmpty()) {
                        chatHolder.giftIconView.setImageResource(R.drawable.defaultdp_small2);
                    } else {
                        Picasso.with(chatHolder.giftIconView.getContext()).load(message.getGift().getImageUrl()).error(R.drawable.error).fit().tag(chatHolder.giftIconView.getContext()).into(chatHolder.giftIconView);
                    }

                    chatHolder.giftCountView.setText(" x" + message.getGiftCount());
                } else if (message != null && message.isGift()) {
                    chatHolder.giftIconView.setVisibility(View.VISIBLE);

                    chatHolder.giftCountView.setVisibility(View.VISIBLE);

                    chatHolder.giftIconView.setImageResource(R.drawable.heart_red_1);
                    chatHolder.giftCountView.setVisibility(View.GONE);
                } else {
                    chatHolder.giftIconView.setVisibility(View.GONE);
                    chatHolder.giftCountView.setVisibility(View.GONE);
                }
            }
        }
    }
}
