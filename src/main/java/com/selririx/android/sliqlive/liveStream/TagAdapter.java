/*
 * Lists hashtag categories fetched by a TagsLoader and lets the user toggle them into the
 * session's selected tag list. The constructor builds a main-looper Handler, hands it to the
 * loader and starts loading; messages on that handler set the loaded flag, show or hide the
 * progress view in the container and refresh the list. getView binds each row through bindTagRow,
 * marking tags already in the selected list. A row click adds or removes its tag and rewrites the
 * title and count text in the container from the selected list, skipping its first entry.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.android.sliqlive.TagsLoader;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.util.ArrayList;

public final class TagAdapter extends ArrayAdapter<String> implements View.OnClickListener, Serializable {
    private Activity activity;
    private TagsLoader tagManager = null;
    private Handler handler = null;
    LiveStreamSession session;
    /**
     * Holds the list returned by session.getTags(); bindTagRow reads it and onClick adds and
     * removes names in it.
     */
    private ArrayList<String> selectedTags;
    /**
     * Set true by done messages 2 and 3 and false by progress 1 and error 4; nothing in this class
     * reads it.
     */
    public boolean loaded = false;
    /**
     * Parent view holding the progress indicator and the hashtag title and count views that the
     * handler and onClick update.
     */
    private ViewGroup container;

    public final class TagViewHolder {
        public View rootLayout = null;
        public TextView titleText = null;
        public ImageButton checkIcon = null;
        /**
         * Position last bound to this row, read back by onClick to find the category.
         */
        public int tagIndex;
    }

    public TagAdapter(Activity activity, LiveStreamSession session, final ViewGroup container) {
        super(activity, R.layout.live_stream_tag_cell_view);
        this.activity = activity;
        this.selectedTags = session.getTags();
        this.session = session;
        this.container = container;
        // The main looper makes the view changes below run on the UI thread whichever thread sends
        // the message.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message message) {
                switch (message.what) {
                    // The progress indicator is shown only while the open-hashtags button is
                    // selected; otherwise only loaded is cleared.
                    case 1:
                        Logger2.logNotice("Tags Download in Progress .........");
                        TagAdapter.this.loaded = false;
                        if (container.findViewById(R.id.img_btn_open_hash_tags)
                                .isSelected()) {
                            container.findViewById(R.id.tags_rogress)
                                    .setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    // Codes 2 and 3 both finish loading and differ only in the logged text; the
                    // refresh lets getCount pick up the loader's new total.
                    case 2:
                        TagAdapter.this.loaded = true;
                        Logger2
                                .logNotice("Tags Download Done ...MORE DATA......");
                        container.findViewById(R.id.tags_rogress)
                                .setVisibility(8);
                        TagAdapter.this.notifyDataSetChanged();
                        break;
                    case 3:
                        TagAdapter.this.loaded = true;
                        Logger2.logNotice("Tags Download Done ..NEW DATA.......");
                        container.findViewById(R.id.tags_rogress)
                                .setVisibility(8);
                        TagAdapter.this.notifyDataSetChanged();
                        break;
                    // An error hides the indicator without refreshing, so rows already shown stay
                    // as they were.
                    case 4:
                        TagAdapter.this.loaded = false;
                        Logger2.logNotice("Tags Download Error .........");
                        container.findViewById(R.id.tags_rogress)
                                .setVisibility(8);
                        break;
                }
                super.handleMessage(message);
            }
        };
        // The handler has to exist before the loader, which receives it; loading starts as soon as
        // the adapter is built.
        this.tagManager = new TagsLoader(this.handler, activity);
        this.tagManager.startExcludingSortedCategories();
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // The count follows the loader's categories, so rows appear as loading progresses and the
        // list is refreshed.
        return this.tagManager == null ? 0 : this.tagManager.getCount();
    }

    private void bindTagRow(TagViewHolder viewHolder, int position) {
        Logger2.logInfo("position " + position);
        // A position past the loader's current count leaves the holder as it was.
        if (position >= this.tagManager.getCount())
            return;

        SliqLiveBroadcastCategory category = this.tagManager
                .getCategory(position);
        String tagName = category.getName();
        viewHolder.titleText.setText("#" + tagName);
        // Resets to the unselected look first, since a recycled row may still show the previous
        // tag's check and color.
        viewHolder.checkIcon.setVisibility(4);
        viewHolder.titleText.setTextColor(this.activity.getResources().getColor(R.color.color_glass_white));
        // Exact name match: the first equal entry shows the check icon and the highlight color.
        for (int i = 0; i < this.selectedTags.size(); i++) {
            if (tagName.equals(this.selectedTags.get(i))) {
                viewHolder.checkIcon.setVisibility(0);
                viewHolder.titleText.setTextColor(this.activity.getResources().getColor(R.color.color_respond_with));
                break;
            }
        }
        viewHolder.tagIndex = position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
        this.tagManager.getCategory(position);
        TagViewHolder viewHolder;
        View rowView = convertView;
        try {
            // New rows cache their views in a holder set as tag on both the root layout and the
            // row; onClick reads the holder from the clicked root layout.
            if (rowView == null) {
                rowView = ((LayoutInflater) this.activity
                        .getSystemService("layout_inflater"))
                        .inflate(R.layout.live_stream_tag_cell_view, null,
                                false);
                viewHolder = new TagViewHolder();
                viewHolder.rootLayout = rowView
                        .findViewById(R.id.root_tag_cell_layout);
                viewHolder.titleText = (TextView) rowView
                        .findViewById(R.id.txt_tag_title);
                viewHolder.checkIcon = (ImageButton) rowView
                        .findViewById(R.id.img_tag_selected);
                viewHolder.rootLayout.setOnClickListener(this);
                viewHolder.rootLayout.setTag(viewHolder);
                rowView.setTag(viewHolder);
                // The row view also gets this listener, but onClick handles only the root layout's
                // id.
                rowView.setOnClickListener(this);
            } else {
                viewHolder = (TagViewHolder) rowView.getTag();
            }
            Logger2.logInfo("position = " + position + " viewHolder = "
                    + viewHolder);
            bindTagRow(viewHolder, position);
            return rowView;
        } catch (Exception e) {
            // Errors while binding are printed and the row is returned as far as it was bound.
            e.printStackTrace();
            return rowView;
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_tag_cell_layout:
                // tagIndex comes from the last bindTagRow on this row, so it names the category
                // the row currently shows.
                TagViewHolder viewHolder = (TagViewHolder) v.getTag();
                SliqLiveBroadcastCategory category = this.tagManager.getCategory(viewHolder.tagIndex);
                Logger2.logNotice("TAGSSS .. selectedTagsList Size = " + this.selectedTags.size());
                Logger2.logNotice("TAGSSS .. name = " + category.getName() + " systag =" + category.getSystemTag());
                boolean bFound = false;
                String tagName = category.getName();
                // A name already in the list is removed (first equal entry) and the row reset;
                // otherwise it is appended and highlighted. Example: clicking music with [x,
                // music] leaves [x].
                for (int n = 0; n < this.selectedTags.size(); n++) {
                    if (tagName.equals(this.selectedTags.get(n))) {
                        bFound = true;
                        Logger2.logNotice("TAGSSS .. Found tagname = " + tagName);
                        viewHolder.checkIcon.setVisibility(4);
                        this.selectedTags.remove(tagName);
                        viewHolder.titleText.setTextColor(this.activity.getResources().getColor(R.color.color_glass_white));
                        break;
                    }
                }
                if (!bFound) {
                    viewHolder.checkIcon.setVisibility(0);
                    this.selectedTags.add(tagName);
                    viewHolder.titleText.setTextColor(this.activity.getResources().getColor(R.color.color_respond_with));
                    Logger2.logNotice("TAGSSS .. Add tag name to list = " + tagName + " selected Tag List = " + this.selectedTags.size());
                }
                // The first entry of the selected list is left out of the summary
                if (this.selectedTags.size() <= 1) {
                    ((TextView) this.container.findViewById(R.id.txt_stream_hash_tags_title)).setText(this.activity.getResources().getString(R.string.str_add_hash_tags));
                    ((TextView) this.container.findViewById(R.id.txt_stream_hash_tags_count)).setText(" (#0)");
                } else {
                    // With selected [a, b, c] the title becomes " #b, #c" and the count " (#2)".
                    tagName = "";
                    // Starts at index 1; a comma follows each name except the last.
                    for (int m = 1; m < this.selectedTags.size(); m++) {
                        if (m < this.selectedTags.size() - 1) {
                            tagName = tagName + " #" + this.selectedTags.get(m) + ",";
                        } else {
                            tagName = tagName + " #" + this.selectedTags.get(m);
                        }
                    }
                    ((TextView) this.container.findViewById(R.id.txt_stream_hash_tags_title)).setText(tagName);
                    ((TextView) this.container.findViewById(R.id.txt_stream_hash_tags_count)).setText(" (#" + Integer.toString(this.selectedTags.size() - 1) + ")");
                }
                String session = this.session.getSessionId();
                Logger2.logNotice("TAGSTR ..... streamId = " + session);
                if (session != null && !session.equals("")) {
                    session.length();
                }
                break;
            default:
                break;
        }
    }
}
