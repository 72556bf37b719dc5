/*
 * Creates a new group or edits an existing one, depending on the extras it was started with. The
 * group name comes from an emoji-capable text field, and the group icon comes from the camera or
 * gallery, passes through the cropper and ends up as bytes in iconBytes. onCreate reads the member
 * ids and mode, looks up contacts and, when editing, loads the stored group. The Next button then
 * either sends name and icon changes for the existing group or creates a new one, deletes the
 * temporary image files and finishes. When a changed icon has been uploaded, uploadProfileToS3Done
 * pushes the returned URL into the group profile.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.android.util.MediaStorage;
import com.selririx.emojicon.EmojiconClickListener;
import com.selririx.emojicon.EmojiconEditText;
import com.selririx.emojicon.EmojiconsPopup;
import com.selririx.emojicon.emoji.Emojicon;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.upload.ProfileUploadTask;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity class for creating or editing a Group
 */
public class AddNewGroup extends BaseActivity implements TextWatcher, ProfileUploadListener {

    EditText groupNameEdit = null;
    ImageButton groupIconButton = null;
    String groupName = null;
    String croppedImagePath = null;
    String groupId = null;
    /**
     * Filled in onCreate in the same order as memberIds, one entry per id; an entry is null when
     * the contact lookup found nothing.
     */
    ArrayList<Listing> members = null;
    ArrayList<String> memberIds = null;
    HorizontalScrollView membersScrollView;
    LinearLayout selectedMembersLayout;
    Playlist groupDetails = null;
    String launchedFor = null;//This variable is used only for Editing Purpose
    /**
     * Starts as a one-byte array and is replaced only when a crop result is read successfully;
     * this array is what createNewGroup or saveGroupIcon receives.
     */
    byte[] iconBytes = {0};
    /**
     * Both change flags are set only while launchedFor is "EDITING", so on the create path they
     * stay false and the Next button ignores them.
     */
    boolean nameChanged = false;
    boolean iconChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FontHelper.loadFonts(getAssets());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_new_group);
        initActionBar(this);

        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this);

        groupNameEdit = (EditText) findViewById(R.id.group_name);
        groupIconButton = (ImageButton) findViewById(R.id.img_btn_group_icon);
        groupIconButton.setOnClickListener(this);
        groupNameEdit.addTextChangedListener(this);

        // The start Intent must carry extras and an "addGrpMemberList" list, since both are
        // dereferenced without checks; "addGroupId" and "addGroupLaunchedFor" may be absent.
        groupId = getIntent().getExtras().getString("addGroupId");
        memberIds = (ArrayList<String>) getIntent().getExtras().getSerializable("addGrpMemberList");
        launchedFor = getIntent().getExtras().getString("addGroupLaunchedFor");

        members = new ArrayList<Listing>();
        // Each id is paired with ServerConfig.xmppHost to form a ContactKey before the lookup in
        // the friends database.
        for (int i = 0; i < memberIds.size(); i++) {
            ContactKey mKey = new ContactKey(memberIds.get(i), ServerConfig.xmppHost);
            // getContact can return null; those null entries stay in members and showSelectedMembers skips
            // them.
            Listing list = XMPPClient.getInstanse().friendsDataBase.getContactById(mKey);
            members.add(list);
        }

        // Only the exact value "EDITING" switches to edit mode; null, empty or any other value
        // gives the new-group title and leaves groupDetails null.
        if (launchedFor != null && !launchedFor.equals("")) {
            if (launchedFor.equals("EDITING")) {
                Logger2.logNotice("AddorEditGroup  Set Group's Previous Details");
                if (groupId != null && !groupId.equals("")) {
                    // groupDetails is assigned before setText below, so the text watcher
                    // registered earlier finds the stored title equal to the new text and leaves
                    // nameChanged false.
                    groupDetails = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroup(groupId);
                    if (groupDetails != null) {
                        Logger2.logNotice("AddorEditGroup  Group Title  = " + groupDetails.getTitle());
                        groupNameEdit.setText(groupDetails.getTitle());
                        byte[] imageBytes = groupDetails.getPicture();
                        // The stored picture is decoded only when it is longer than 5 bytes;
                        // shorter arrays leave the default button background.
                        if (imageBytes.length > 5) {
                            Bitmap bitmap = null;
                            bitmap = DevUtil.decodeBitmap(imageBytes);
                            if (bitmap != null) {
                                // The decoded bitmap is cut to a circle and used as the button
                                // background, matching how a newly cropped icon is shown in
                                // onActivityResult.
                                Bitmap circularIcon = DevUtil.toCircularBitmap(bitmap);
                                BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), circularIcon);
                                groupIconButton.setBackgroundDrawable(bmpDraw);
                            } else {
                                Logger2.logNotice("AddorEditGroup  Setting Group Icon failed... Byte Array Length = " + imageBytes.length);
                            }
                        } else {
                            Logger2.logNotice("AddorEditGroup  Setting Group Icon failed... Byte Array Length is < 5 = " + imageBytes.length);
                        }
                    } else {
                        Logger2.logNotice("AddorEditGroup  FIXME --- Trying to Edit Group . But Goup Details are Null . groupDetails = " + groupDetails);
                    }
                } else {
                    Logger2.logNotice("AddorEditGroup  FIXME --- Trying to Edit Group . But Goup Id is not valid . Group Id = " + groupId);
                }
                // The edit title is set even when the group id or the stored group was missing,
                // but groupDetails then stays null and Next takes the create path.
                titleView.setText(getResources().getString(R.string.str_edit_group));
            } else {
                titleView.setText(getResources().getString(R.string.str_new_group));
            }
        } else {
            titleView.setText(getResources().getString(R.string.str_new_group));
        }

        emojiButton = (ImageButton) findViewById(R.id.img_btn_group_name_emoji);
        emojiButton.setOnClickListener(this);
        // This is the same view as groupNameEdit, looked up by the same id and cast to the emoji
        // subclass so the popup can insert emojis into it.
        emojiconEditText = (EmojiconEditText) findViewById(R.id.group_name);
        emojiconEditText.setOnClickListener(this);

        View rootView = findViewById(R.id.add_new_group_layout);
        // Give the topmost View of your layout here
        emojiconsPopup = new EmojiconsPopup(rootView, this);

        // The popup is sized to match the soft keyboard, because showAtBottom places it where the
        // keyboard would be.
        emojiconsPopup.setSizeForSoftKeyboard();

        // Set on dismiss listener to change the emoji button image
        emojiconsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emojiButton.setImageResource(R.drawable.smiley);
            }
        });

        // Closing the soft keyboard also closes the emoji popup, so the popup is never left
        // floating without the keyboard beneath it.
        emojiconsPopup.setOnKeyboardCloseListener(new EmojiconsPopup.OnKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                if (emojiconsPopup.isShowing())
                    emojiconsPopup.dismiss();
            }
        });

        // Set on emojicon click listener
        emojiconsPopup.setOnEmojiconClickListener(new EmojiconClickListener() {
            @Override
            public void onEmojiconClick(Emojicon emojicon) {
                if (emojiconEditText == null || emojicon == null) {
                    return;
                }

                // The selection may run backwards. For start 5 and end 2, the characters from 2 to
                // 5 are replaced by the emoji. A negative start means there is no cursor, so the
                // emoji is appended instead.
                int start = emojiconEditText.getSelectionStart();
                int end = emojiconEditText.getSelectionEnd();
                if (start < 0) {
                    emojiconEditText.append(emojicon.getEmoji());
                } else {
                    emojiconEditText.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }

            }
        });

        // Set on backspace click listener
        emojiconsPopup.setOnBackspaceClickListener(new EmojiconsPopup.OnBackspaceClickListener() {
            @Override
            public void onBackspaceClick() {
                // Builds a key-down event (action 0) for KEYCODE_DEL and dispatches it to the
                // field, so the popup's backspace deletes text the same way the keyboard's delete
                // key does.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                emojiconEditText.dispatchKeyEvent(event);
            }
        });

        selectedMembersLayout = (LinearLayout) findViewById(R.id.selected_group_members);
        membersScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        // Runs last because it needs the member layout that was just looked up.
        showSelectedMembers();
    }

    /**
     * Add the selected members to the new Group
     */
    private void showSelectedMembers() {
        // The logged-in user's id is read from the "Cliyp" preferences so the user is not listed
        // as a member of their own group.
        SharedPreferences settings = getSharedPreferences("Cliyp", 0);
        String myUserID = settings.getString("username", null);
        if (members.size() > 0) {
            selectedMembersLayout.setVisibility(View.VISIBLE);
            int memberCount = 0;
            // memberCount counts only the views actually added. With three entries, one of them
            // null and one the user, the label reads "Participants: 1/256".
            for (int i = 0, size = members.size(); i < size; i++) {
                if (members.get(i) != null) {
                    // The user's own entry is skipped before any view is created, so it is left
                    // out of the count as well.
                    if (myUserID != null && members.get(i) != null && myUserID.equals(members.get(i).getContactId())) {
                        Logger2.logNotice("CRRRRR ...myID = " + myUserID + " membersList = " + members + " size = " + members.size() + " " + members.get(i).getContactId());
                        continue;
                    }
                    GroupMemberView memberView = new GroupMemberView(this, members.get(i));
                    ((ImageView) memberView.findViewById(R.id.remove_icon)).setVisibility(View.GONE); // hide the remove icon in new group creation page
                    ((TextView) memberView.findViewById(R.id.child_name)).setText(members.get(i).getNickName());
                    selectedMembersLayout.addView(memberView);
                    memberCount++;

                }
            }

            ((TextView) findViewById(R.id.participants_count)).setText("Participants: " + Integer.toString(memberCount) + "/256");

        } else {
            // With an empty member list, the whole participants section is hidden and no count is
            // written.
            View view = findViewById(R.id.participants);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Logger2.logInfo("here id is " + id);
        switch (id) {
            // Back finishes with RESULT_CANCELED and sends nothing to the server.
            case R.id.btn_action_bar_back: {
                Intent in = new Intent();
                setResult(RESULT_CANCELED, in);
                finish();
            }
            break;
            case R.id.btn_action_bar_next: {
                String nameText = groupNameEdit.getText().toString();
                // An empty name shows a toast and breaks out of the switch, so the activity stays
                // open and nothing is created or updated.
                if (nameText == null || nameText.equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.str_enter_valid_group_name),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                groupName = nameText;
                // Edit mode is recognised by having both a loaded group and a non-empty id; in
                // every other case a new group is created with the current name and icon bytes.
                if (groupDetails != null && groupId != null && !groupId.equals("")) {
                    if (nameChanged) {
                        Logger2.logNotice("AddorEditGroup  Group Name is changed .... Notify other members");
                        // Only the name changes here; the group's existing status photo path is
                        // passed along unchanged.
                        XMPPClient.getInstanse().updateGroupProfile(groupId, groupName, groupDetails.getStatusPhotoPath(), "working");
                    } else {
                        Logger2.logNotice("AddorEditGroup  Going Back from Edit group With Unchanged group Name....");
                    }

                    if (iconChanged) {
                        Logger2.logNotice("AddorEditGroup  Group Icon is changed .... Upload on Server ");
                        // The new icon bytes are saved locally first, and the group is then read
                        // back so that the upload uses the bytes as stored.
                        XMPPClient.getInstanse().friendsDataBase.groupTable.saveGroupIcon(groupId, iconBytes);
                        // Take latest icon from DB
                        Playlist latestDetails = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroup(groupId);
                        byte[] imageByte = latestDetails.getPicture();
                        if (imageByte.length > 5) {
                            try {//Upload in background.
                                // The upload runs as a task with this activity as its listener,
                                // and uploadProfileToS3Done receives the result. Because finish()
                                // follows straight away, the callback may arrive after the screen
                                // has closed.
                                ProfileUploadTask uploadTask = new ProfileUploadTask(this, this, "Group", imageByte, groupId);
                                uploadTask.execute((Void) null, null, null);
                            } catch (Exception ex) {
                                Logger2.logNotice("AddorEditGroup  Execption while Uploading Group Icon on sever for group = " + latestDetails.getTitle());
                            }
                        } else {
                            Logger2.logNotice("AddorEditGroup  No group icon to upload for group = " + latestDetails.getTitle());
                        }
                    } else {
                        Logger2.logNotice("AddorEditGroup  Going Back from Edit group With Unchanged group Iconn....");
                    }
                } else {
                    Logger2.logNotice("AddorEditGroup  Group Id or Group Details are Null. Group Details = " + groupDetails + " Group Id = " + groupId);
                    // iconBytes still holds its initial single byte if no crop was read, and
                    // createNewGroup receives it as it is.
                    XMPPClient.getInstanse().createNewGroup(groupId, groupName, "working", groupId, members, iconBytes);
                }
                //Delete the Local Group Icon Files  User has already selected after creating group or doing changes in group
                if (targetFilePath != null) {
                    // The camera output file is deleted only after its bytes have already been
                    // copied into iconBytes or the database.
                    File deleteImgFile = new File(targetFilePath);
                    if (deleteImgFile.exists()) {
                        Logger2.logNotice("DeleteLocalFile ........ delete group icon after storing in DB");
                        deleteImgFile.delete();
                    }
                }
                if (croppedImagePath != null) {
                    File deleteImgFile2 = new File(croppedImagePath);
                    if (deleteImgFile2.exists()) {
                        Logger2.logNotice("DeleteLocalFile ........ delete group cropped icon after storing in DB");
                        deleteImgFile2.delete();
                    }
                }
                // RESULT_OK is returned on both the create and the edit path, whether or not
                // anything changed.
                Intent in = new Intent();
                setResult(RESULT_OK, in);
                finish();
            }
            break;
            case R.id.img_btn_group_icon: {
                // let the user choose between camera and gallery
                LayoutInflater inflater = LayoutInflater.from(AddNewGroup.this);
                View selectImageViewOption = inflater.inflate(R.layout.custom_image_picker, null);
                final AlertDialog dialog = new AlertDialog.Builder(AddNewGroup.this).create();
                dialog.setView(selectImageViewOption);
                ImageButton cameraImage = (ImageButton) selectImageViewOption.findViewById(R.id.choose_camera);
                ImageButton galleryImage = (ImageButton) selectImageViewOption.findViewById(R.id.choose_gallery);
                // Each choice dismisses the picker dialog before starting the camera or gallery
                // request, whose result comes back in onActivityResult.
                cameraImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        capturePhoto();
                    }
                });
                galleryImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        selectOnlyImage();
                    }
                });
                dialog.show();
            }
            break;
            case R.id.group_name:
                emojiconsPopup.dismiss();
                break;
            case R.id.img_btn_group_name_emoji:
                if (!emojiconsPopup.isShowing()) {
                    // When the keyboard is already open, the popup is shown in its place.
                    // Otherwise the field is focused, the popup is queued and the keyboard is
                    // requested, so the popup can appear once the keyboard is up. In both cases
                    // the button switches to the keyboard icon, and the dismiss listener switches
                    // it back.
                    if (emojiconsPopup.isKeyboardOpen()) {
                        emojiconsPopup.showAtBottom();
                        emojiButton.setImageResource(R.drawable.keyboard);
                    } else {
                        emojiconEditText.setFocusableInTouchMode(true);
                        emojiconEditText.requestFocus();
                        emojiconsPopup.showAtBottomPending();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
                        emojiButton.setImageResource(R.drawable.keyboard);
                    }

                } else {
                    emojiconsPopup.dismiss();
                }
                break;
        }
    }
    EmojiconsPopup emojiconsPopup = null;
    EmojiconEditText emojiconEditText = null;
    private ImageView emojiButton = null;

    /**
     * Path of the file the camera writes its full-size photo to. It is kept across activity
     * recreation through the instance state, so the request 1 result can still find the file.
     */
    String targetFilePath = null;
    Uri captureUri = null;

    /**
     * Turns targetFilePath into a file URI and returns null when no path is set. A null URI then
     * reaches startImageCrop, which shows "Failed to load image".
     */
    final Uri createTargetUri() {
        Logger2.logNotice("AddorEditGroup 2685Crash targetFIlename = " + targetFilePath);
        if (targetFilePath == null) {
            return null;
        }
        File file = new File(targetFilePath);
        Logger2.logNotice("AddorEditGroup 2685Crash FIle = " + file);
        Uri fileUri = Uri.fromFile(file);

        return fileUri;
    }

    private void selectOnlyImage() {
        try {
            // Gallery pick with request code 2, limited to image MIME types; the chosen URI goes
            // straight to cropping.
            Intent target = new Intent(Intent.ACTION_PICK);
            target.setType("image/*");
            // Search for files which have the specified MIME type
            target.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
            startActivityForResult(target, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.logInfo("exception came selectOnlyImage");
            Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    private void capturePhoto() {
        try {
            // When the manufacturer matches this fixed string, ignoring case, the camera is
            // started with request code 3 and no output file, so only the small bitmap in the
            // result extras comes back.
            if (Build.MANUFACTURER.equalsIgnoreCase("SSAAMMSSOONNGG")) {
                Logger2.logNotice("AddorEditGroup 2685Crash  ......... Samsung Phone .. ...... Samsung Phone .... !!!!!!!! .........");
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, 3);
            } else {
                Logger2.logInfo("REQUEST_CAPTURE_IMAGE  hdhfhhfh =  " + targetFilePath);
                Logger2.logInfo("targetFilename =  " + targetFilePath);
                // Each capture gets a unique name such as "group_<current millis>.jpg" in the
                // sent-images directory, which is then passed as EXTRA_OUTPUT.
                targetFilePath = MediaStorage.getSentImagesDir() + File.separator + "group_" + System.currentTimeMillis() + ".jpg";
                Logger2.logNotice("AddorEditGroup 2685Crash calling from 11111...");
                captureUri = createTargetUri();

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // Start the image capture intent to take photo
                if (cameraIntent.resolveActivity(getPackageManager()) != null)
                    startActivityForResult(cameraIntent, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.logInfo("exception came capturePhoto");
            Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every picked or captured image passes through here, and the cropper's result comes back to
     * onActivityResult with request code 203.
     */
    private void startImageCrop(Uri selectedImageUri) {
        if (selectedImageUri == null) {
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
            return;
        }
        CropImage.activity(selectedImageUri).setCropShape(CropImageView.CropShape.RECTANGLE).start(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.logNotice("2685Crash ... saved instant state " + targetFilePath);
        // Stores the pending camera path so that a recreated activity can still locate the photo
        // after the camera app returns.
        outState.putString("cameraOutputLocation", targetFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.logNotice("2685Crash ... Restore saved instant state " + targetFilePath);
        // Restores the camera path saved above; it is null when no capture had been prepared.
        targetFilePath = savedInstanceState.getString("cameraOutputLocation", null);
        Logger2.logNotice("2685Crash ... Restore saved instant state after " + targetFilePath);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        Logger2.logInfo(" enter onActivityResult  requestCode = " + requestCode + " resultCode = " + resultCode);
        // Request codes: 1 is the camera with an output file, 2 is the gallery, 3 is the camera
        // without an output file, and 203 is the crop result.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    // On a cancelled pick, the result code is not OK, so data is not read.
                    Uri uri = data.getData();
                    Logger2.logInfo(" onActivityResult ------------ REQUEST_CAPTURE_IMAGE = choosen File URI = " + uri);
                    startImageCrop(uri);
                } else {
                    Logger2.logInfo(" onActivityResult ------------ result code not OK " + resultCode);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    Logger2.logNotice("AddorEditGroup 2685Crash calling from 222222.....");
                    // The URI is rebuilt from the restored targetFilePath instead of using
                    // captureUri, because only the path survives activity recreation.
                    Uri cameraFile = createTargetUri();
                    Logger2.logInfo(" 2685Crash ------------ captured image URi =  " + captureUri);
                    startImageCrop(cameraFile);
                } else {
                    Logger2.logInfo(" onActivityResult ------------ result code not OK " + resultCode);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Logger2.logNotice("AddorEditGroup 2685Crash  ......... Working ...... on Samsung .... !!!!!!!! .........");
                    Bundle extras = data.getExtras();
                    // This path only displays the returned thumbnail on the icon button; it does
                    // not crop the image or fill iconBytes.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    ImageView rView = (ImageView) findViewById(R.id.img_btn_group_icon);
                    rView.setImageBitmap(imageBitmap);
                }
                break;
            case 203: {
                final CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // Icon changes are tracked only in edit mode; in create mode the new iconBytes
                    // are simply passed to createNewGroup.
                    if (launchedFor != null && !launchedFor.equals("")) {
                        if (launchedFor.equals("EDITING")) {
                            Logger2.logNotice("AddorEditGroup  Group Icon Is  changed");
                            iconChanged = true;
                        }
                    }
                    Uri resultUri = result.getUri();
                    // The cropped file path is remembered so that Next can delete the file once
                    // its bytes are stored.
                    croppedImagePath = resultUri.getPath();

                    try {
                        Logger2.logNotice(" onActivityResult REQUEST_CAPTURE_IMAGE ---- Result Uri = " + resultUri);
                        // The cropped image is loaded for the circular preview, and its raw file
                        // bytes are read separately below, so the stored icon keeps the cropper's
                        // output rather than the circular version.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                        float dens = this.getResources().getDisplayMetrics().density;

                        Bitmap bitmap2 = DevUtil.toCircularBitmap(bitmap);
                        ImageView rView = (ImageView) findViewById(R.id.img_btn_group_icon);
                        BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bitmap2);

                        rView.setBackgroundDrawable(bmpDraw);
                        // The stream is closed in the finally block even if reading fails.
                        FileInputStream iconStream = new FileInputStream(croppedImagePath);
                        try {
                            iconBytes = IOUtils.toByteArray(iconStream);
                        } finally {
                            iconStream.close();
                        }
                    } catch (IOException e) {
                        Logger2.logNotice("  Exception while setting Group Icon ... Execption = " + e);
                        e.printStackTrace();
                    }
                } else if (resultCode == 204) {
                    Logger2.logNotice("FIXME ... Image Crop Activity Returns Error ");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only in edit mode with a loaded group does each edit recompute nameChanged, so changing
        // the text and then typing the old title back gives false again.
        if (launchedFor != null && !launchedFor.equals("")) {
            if (launchedFor.equals("EDITING") && groupDetails != null) {
                String changedName = editable.toString();
                Logger2.logNotice("AddorEditGroup  changedName = " + changedName + " Saved name = " + groupDetails.getTitle());
                // The comparison is exact and case-sensitive, so adding a trailing space counts as
                // a change.
                if (changedName.equals(groupDetails.getTitle())) {
                    Logger2.logNotice("AddorEditGroup  Group Name not changed");
                    nameChanged = false;
                } else {
                    Logger2.logNotice("AddorEditGroup  Group Name changed");
                    nameChanged = true;
                }
            }
        }
    }

    /**
     * Updates the group profile with the uploaded icon path once the S3 upload has completed
     */
    @Override
    public void uploadProfileToS3Done(int result, String id, String url) {
        // A result of -1 is skipped. Any other result looks the group up by the returned id and
        // updates its profile with the stored title and the uploaded URL.
        if (result != -1) {
            Logger2.logNotice("AddorEditGroup  Uploading Group icon Done id = " + id + " uploadPath = " + url);
            Playlist pList = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroup(id);
            XMPPClient.getInstanse().updateGroupProfile(id, pList.getTitle(), url, "working");
        }
    }
}
