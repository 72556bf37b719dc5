/*
 * Shows a single animated gift notice: the gift picture, the quantity as "Nx", the total diamond
 * cost and the sender's name and picture. The constructor fills the gift views. bindStream or
 * setStreamInfo then attaches the stream metadata, which loadThumbnail needs first because the
 * picture path depends on it. When the picture load finishes, whether it worked or failed,
 * startAnimations tells the listener the gift was sent. The item then slides in, stays for 1800
 * ms, slides out, reports that it finished and removes itself from its parent.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;
import com.selririx.android.sliqlive.liveStream.BroadcastMetadata;
import com.selririx.android.uicommons.CircleImageView;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class GiftPopupItem extends RelativeLayout {
    private Context context;
    private SliqLiveThemeGroup gift = null;
    /**
     * Number of gifts in this notice. It sets the "Nx" label, multiplies the unit diamond value
     * for the total, and bindStream copies it into the metadata count.
     */
    private int quantity = 1;
    private boolean isCombo = true;
    /**
     * Used only for the picture path when no stream metadata has been attached.
     */
    private String ownerId = "";
    /**
     * Stays null until bindStream or setStreamInfo runs. It picks the picture path in
     * loadThumbnail and is passed unchanged to onGiftSent.
     */
    private BroadcastMetadata streamInfo = null;
    private CircleImageView profilePic;
    private TextView profileName;
    private TextView statusText;
    private TextView countText;
    private TextView diamondText;
    private ImageView giftImage;

    /**
     * onGiftSent fires when the animation sequence starts, before the slide-in. onPopupFinished
     * fires once the slide-out ends and the item is hidden.
     */
    public interface GiftPopupListener {

        void onGiftSent(SliqLiveThemeGroup gift, int count, boolean isCombo, BroadcastMetadata broadcastMetadata);

        void onPopupFinished();
    }
    private GiftPopupListener listener = null;
    /**
     * With a null gift, only the views are looked up, so they keep whatever the layout defines.
     */
    public GiftPopupItem(Context context, SliqLiveThemeGroup gift, int count, boolean isCombo, String ownerId, GiftPopupListener listener) {
        super(context);
        this.context = context;
        this.ownerId = ownerId;
        this.gift = gift;
        this.quantity = count;
        this.isCombo = isCombo;
        this.listener = listener;
        inflate(getContext(), R.layout.sliq_live_gift_popup_item_layout, this);

        profilePic = (CircleImageView) findViewById(R.id.img_profile_pic);
        profileName = (TextView) findViewById(R.id.txt_profile_pic_name);
        statusText = (TextView) findViewById(R.id.txt_gift_status);
        countText = (TextView) findViewById(R.id.txt_gift_count);
        diamondText = (TextView) findViewById(R.id.txt_gift_dimond_count);
        giftImage = (ImageView) findViewById(R.id.img_gift);

        if (this.gift != null) {
            if (this.ownerId.isEmpty()) {
                profilePic.setImageResource(R.drawable.defaultdp_small2);
            } else {
                profilePic.setImageResource(R.drawable.defaultdp_small2);
            }

            // An empty image URL uses the default drawable. Otherwise Picasso loads the picture,
            // scales it to the view and shows a fallback drawable on error.
            if (this.gift.getImageUrl().isEmpty()) {
                giftImage.setImageResource(R.drawable.defaultdp_small2);
            } else {
                // Tagging the request with the context lets Picasso pause or cancel all requests
                // for that context together.
                Picasso picasso = Picasso.with(context);
                picasso.areIndicatorsEnabled();
                picasso.isLoggingEnabled();
                picasso.load(this.gift.getImageUrl())
                        .error(R.drawable.defaultdp_small)
                        .fit()
                        .tag(context)
                        .into(this.giftImage);
            }
            // Example: a diamond value of 20 and a quantity of 3 give the labels "3x" and "60".
            int price = this.gift.getDiamondValue();
            int totalPrice = price * this.quantity;
            countText.setText(
                    Integer.valueOf(this.quantity).toString() + "x"
            );
            diamondText.setText(
                    Integer.valueOf(totalPrice).toString()
            );
            statusText.setText("Send");
        }
    }
    /**
     * Builds a new metadata object instead of keeping the caller's. It copies only the sender id
     * and name, then sets the count to this popup's quantity and the gift id to the gift's numeric
     * id as text, so a gift must be set.
     */
    public void bindStream(BroadcastMetadata streamInfo) {
        this.streamInfo = new BroadcastMetadata();
        this.streamInfo.setSenderId(streamInfo.getSenderId());
        this.streamInfo.setSenderName(streamInfo.getSenderName());
        this.streamInfo.setCount(this.quantity);
        this.streamInfo.setGiftId(Long.toString(gift.getId()));
        // A missing sender name shows the literal " unknown ".
        if (streamInfo != null) {
            if (streamInfo.getSenderName() != null) {
                profileName.setText(streamInfo.getSenderName());
            } else {
                profileName.setText(" unknown ");
            }
        }
    }
    /**
     * Keeps the caller's object as is. The label shows the sender name, falls back to the sender
     * id, and stays unchanged when both are null or empty.
     */
    public void setStreamInfo(BroadcastMetadata streamInfo) {
        this.streamInfo = streamInfo;
        if (streamInfo != null) {
            if (streamInfo.getSenderName() != null && !streamInfo.getSenderName().equals("")) {
                profileName.setText(streamInfo.getSenderName());
            } else if (streamInfo.getSenderId() != null && !streamInfo.getSenderId().equals("")) {
                profileName.setText(streamInfo.getSenderId());
            }
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger2.logInfo("giftsPopupItem : onAttachedToWindow");
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.logInfo("giftsPopupItem : onDetachedFromWindow");
    }
    public void loadThumbnail() {
        String thumbPathSmall;
        // With metadata, the sender id is both the folder and the file name, with a "_thumb_1"
        // suffix. Without it, ownerId fills both places and there is no suffix. The bucket name
        // comes from the XMPP client.
        if (streamInfo != null) {
            String id = streamInfo.getSenderId();
            thumbPathSmall = "https://media-cdn.example/"
                    + XMPPClient.getInstanse().xmppGetProfileBucketName()
                    + "/Live/"
                    + streamInfo.getSenderId()
                    + "/"
                    + id + "_thumb_1"
                    + ".jpg";
        } else {
            thumbPathSmall = "https://media-cdn.example/"
                    + XMPPClient.getInstanse().xmppGetProfileBucketName()
                    + "/Live/"
                    + this.ownerId
                    + "/"
                    + this.ownerId
                    + ".jpg";
        }
        Logger2.logInfo("giftsPopupItem : thumbPathSmall : " + thumbPathSmall);
        // The slide-in animation starts once the picture load has finished, whether it succeeded or not
        Picasso.with(getContext()).load(thumbPathSmall)
                .error(R.drawable.defaultdp_small)
                .fit()
                .tag(getContext())
                .into(profilePic, new Callback() {
                    @Override
                    public void onSuccess() {
                        Logger2.logInfo("giftsPopupItem : profile pic downloaded success");
                        startAnimations();
                    }
                    @Override
                    public void onError() {
                        Logger2.logInfo("giftsPopupItem : profile pic downloaded failed");
                        startAnimations();
                    }
                });
    }
    /**
     * The sequence runs only once startAnimations is called. The onGiftSent notice goes out first,
     * before any animation starts.
     */
    public final void startAnimations() {
        if (listener != null) {
            listener.onGiftSent(gift, quantity, isCombo, streamInfo);
        }
        final Animation leftToRight = AnimationUtils.loadAnimation(context, R.anim.sliq_live_gift_left_to_right);
        final Animation rightToLeft = AnimationUtils.loadAnimation(context, R.anim.sliq_live_gift_right_to_left);
        leftToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.logInfo("giftsPopupItem :  left_to_right_animation ended");

                // A Handler built here uses the current thread's looper, which is the UI thread
                // for animation callbacks. The 1800 ms delay is how long the item stays fully
                // shown.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(rightToLeft);
                    }
                }, 1800);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animationStart) {
                // The item becomes visible only as the slide-in begins.
                setVisibility(VISIBLE);
            }
        });
        rightToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.logInfo("giftsPopupItem :  right_to_left_animation ended");
                // The item is hidden before the listener is told, so the listener sees a finished,
                // invisible item.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onPopupFinished();
                }
                // Removal is posted 100 ms later rather than done inside the end callback, so the
                // view leaves its parent only after this callback has returned.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getParent()).removeView(GiftPopupItem.this);
                    }
                }, 100);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animationStart) {
            }
        });
        startAnimation(leftToRight);
    }
}
