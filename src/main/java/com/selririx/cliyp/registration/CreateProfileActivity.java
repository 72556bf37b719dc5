/*
 * Lets the user create or edit their own profile: a display name, a status line and a circular
 * photo, stored as a contact entry in the friends database under a fixed contact ID. onCreate
 * fills the screen from that stored entry and picks one of two modes from the
 * "profilelaunchedFrom" extra. "Setting" edits an existing profile and returns the name to the
 * caller, while any other value runs first-time setup, which ends by opening MainFragmentActivity.
 * Photos come from the camera or gallery, pass through the crop library, are copied to a local
 * file whose path is kept in imagePath, and are uploaded by ProfileUploadTask, whose outcome
 * arrives in uploadProfileToS3Done. Name and status edits come back from EditSliQName through
 * onActivityResult, and typing in the name field updates userName through the TextWatcher methods.
 */
package com.selririx.cliyp.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.MediaStorage;
import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.cliyp.ImageViewerActivity;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.ProfileImageViewerActivity;
import com.selririx.emojicon.EmojiconClickListener;
import com.selririx.emojicon.EmojiconEditText;
import com.selririx.emojicon.EmojiconsPopup;
import com.selririx.emojicon.emoji.Emojicon;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.upload.ProfileUploadTask;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CreateProfileActivity extends BaseActivity implements View.OnClickListener,TextWatcher,ProfileDownloadCallback, ProfileUploadListener
{
    /**
     * Current display name, set by afterTextChanged on every change to the name field and by the
     * request-300 result; saving is refused while it is empty.
     */
    String userName ="";
    String statusText = "";
    String lastValue   = null;
    /**
     * Holds the "profilelaunchedFrom" extra; only "Setting" selects edit mode, and any other
     * value, null included, runs first-time setup.
     */
    String launchedFrom = "";
    /**
     * Server path from the last successful photo upload, set in uploadProfileToS3Done; while it is
     * empty, edit mode falls back to the stored photo path.
     */
    String uploadPath = "";
    Uri    pendingUri = null;
    /**
     * Local file of the cropped or downloaded photo; it is read as the icon bytes when saving, and
     * the file is deleted once an upload finishes.
     */
    String imagePath  = null;
    private EmojiconsPopup emojiconsPopup = null;
    private EmojiconEditText nameEditText = null;
    private ImageView emojiButton = null;
    TextView statusView = null;
    ImageView profilePicView = null;
    /**
     * Set true by a successful crop or profile download; it gates opening the image viewer and
     * uploading the photo on save.
     */
    boolean hasProfilePic = false;
    /**
     * Set by afterTextChanged; in edit mode updateContactProfile is called on save only when this
     * is true.
     */
    boolean nameChanged = false;
    /**
     * Deletes any earlier local copy first so the download writes a fresh file, then runs the
     * fetch on the thread pool; the "broadcaster" tag passed here is what
     * downloadProfileFromS3Done checks before showing the result.
     */
    private Runnable profileFetcher = new Runnable() {
        @Override
        public void run() {
            Logger2.logNotice("FetchBitmap ... 1 ");
            String identifier = XMPPClient.getInstanse().getMyID();
            // Remote key has the form Live/<id>/<id>_1.jpg, e.g. ID abc gives Live/abc/abc_1.jpg,
            // and the local copy is SliQ_profile_abc_1.jpg in the sent-images directory.
            String profileIcon = "Live" + "/" + identifier + "/" + identifier + "_1.jpg";

            File ff = new File(MediaStorage.getSentImagesDir() + File.separator + "SliQ_profile_" + identifier + "_1.jpg");
            if(ff.exists()) {
                Logger2.logInfo("FetchBitmap ........ before downloading  new for " + ff);
                ff.delete();
            }
            new ProfileDownloadTask(CreateProfileActivity.this, CreateProfileActivity.this, profileIcon, ff.getAbsolutePath(), profilePicView, identifier, "broadcaster").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Path the camera app is told to write to; onSaveInstanceState keeps it so that the request-1
     * result can still find the photo after the activity is recreated.
     */
    String cameraOutputPath = null;
    Uri cameraOutputUri = null;
    private boolean profileDownloaded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_profile_layout);

        initActionBar(this);
        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
        fullParentTitleView.setText(getResources().getString(R.string.str_create_profile));
        // getExtras() must be non-null, so callers have to start this activity with extras; a
        // missing key only gives null and first-time mode.
        launchedFrom = getIntent().getExtras().getString("profilelaunchedFrom");
        nameEditText = (EmojiconEditText)findViewById(R.id.text_name);
        statusView = (TextView)findViewById(R.id.status_message);
        profilePicView = (ImageView)findViewById(R.id.profile_pic);
        // The watcher is registered before the stored name is set below, so that setText already
        // runs afterTextChanged, which fills userName and sets nameChanged.
        nameEditText.addTextChangedListener(this);
        ((ImageView)findViewById(R.id.change_profile_pic)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.profile_pic)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.edit_name)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.edit_status)).setOnClickListener(this);

        // The own profile is looked up under this fixed contact ID on the configured XMPP host; a
        // null result means no profile has been saved yet.
        ContactKey ck = new ContactKey("123456789012345678", ServerConfig.xmppHost);
        Listing myData = XMPPClient.getInstanse().friendsDataBase.getContactById(ck);

        if( myData == null )
        {
            Logger2.logNotice("MyDetails is NULL");
        }
        else {
            byte[] icon = myData.getStatusPhoto();
            // Stored photo bytes are decoded and clipped to a circle; when decoding gives null,
            // the layout's default background stays.
            Bitmap tBmp = DevUtil.decodeBitmap(icon);
            if (tBmp != null) {
                Bitmap bitmap = DevUtil.toCircularBitmap(tBmp);
                Drawable d = new BitmapDrawable(getResources(), bitmap);
                profilePicView.setBackgroundDrawable(d);
            }

            nameEditText.setText(myData.getStatusName());
            // getStatusName() holds the stored name and must be non-null here; the cursor goes to
            // its end.
            nameEditText.setSelection(myData.getStatusName().length());

            statusView.setText(myData.getStatusMessage());
        }
        SharedPreferences prefs =  getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

            // Edit mode: the title changes to the edit-profile string, the next button is
            // relabelled Save, and the stored country code and number are shown joined by a single
            // space.
            if(launchedFrom!= null && launchedFrom.equals("Setting"))
            {
                fullParentTitleView.setText(getResources().getString(R.string.str_edit_profile));
                findViewById(R.id.go_btn_next).setVisibility(View.VISIBLE);
                ((Button)findViewById(R.id.go_btn_next)).setText(getResources().getString(R.string.str_save));
                findViewById(R.id.go_btn_next).setOnClickListener(this);
                String country_code = prefs.getString("country_code", null);
                String phoneNumber = prefs.getString("phoneNumber", null);
                String numberr = country_code +" " + phoneNumber;
                ((TextView)findViewById(R.id.update_mobile_number)).setText(numberr);
                findViewById(R.id.btn_action_bar_back).setVisibility(View.VISIBLE);
            }
            else {
                // First-time mode commits both flags as true at once; the next button later sets
                // profileUpdateInprogress back to false, while this class never clears
                // settingProfileFirstTime. The back arrow and the number row are hidden.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("profileUpdateInprogress", true);
                editor.putBoolean("settingProfileFirstTime", true);
                editor.commit();
                findViewById(R.id.btn_action_bar_back).setVisibility(View.GONE);
                findViewById(R.id.go_btn_next).setVisibility(View.VISIBLE);
                findViewById(R.id.go_btn_next).setOnClickListener(this);
                findViewById(R.id.mobile_number).setVisibility(View.GONE);
            }

        emojiButton = (ImageButton) findViewById(R.id.img_btn_contact_name_emoji);
        emojiButton.setOnClickListener(this);
        nameEditText.setOnClickListener(this);
        View rootView = findViewById(R.id.root_create_profile_layout);
        // The popup is anchored to the layout root and sized to match the soft keyboard.
        emojiconsPopup = new EmojiconsPopup(rootView, this);
        emojiconsPopup.setSizeForSoftKeyboard();
        //If the emoji popup is dismissed, change emojiButton to smiley icon
        emojiconsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emojiButton.setImageResource(R.drawable.smiley);
            }
        });

        //Dismiss the emoji popup if it is still showing
        emojiconsPopup.setOnKeyboardCloseListener(new EmojiconsPopup.OnKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                if (emojiconsPopup.isShowing()) {
                    emojiconsPopup.dismiss();

                }
            }
        });

        //On emoji clicked, add it to edittext

        emojiconsPopup.setOnEmojiconClickListener(new EmojiconClickListener() {
            @Override
            public void onEmojiconClick(Emojicon emojicon) {
                if (nameEditText == null || emojicon == null) {
                    return;
                }

                // Selection bounds can come in either order, so min/max place the emoji over the
                // selected range; with nothing selected both bounds equal the cursor and the emoji
                // is inserted there, and a negative start means there is no cursor, so it is
                // appended.
                int start = nameEditText.getSelectionStart();
                int end = nameEditText.getSelectionEnd();
                if (start < 0) {
                    nameEditText.append(emojicon.getEmoji());
                } else {
                    nameEditText.getText().replace(Math.min(start, end),
                            Math.max(start, end),
                            emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        //Emulate the KEYCODE_DEL key event
        emojiconsPopup.setOnBackspaceClickListener(new EmojiconsPopup.OnBackspaceClickListener() {
            @Override
            public void onBackspaceClick() {
                // Action 0 is ACTION_DOWN, so the name field handles the event as a delete key
                // press on its current text.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                nameEditText.dispatchKeyEvent(event);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and returns false without calling super; all
        // other keys get the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    @Override
    public void onClick(View v)
    {
        Logger2.logInfo("here id is " + v.getId());

        // Each clickable view is routed here by its ID; the go button is wired in both modes,
        // while the back button is only visible in edit mode.
        switch(v.getId()) {
            case R.id.btn_action_bar_back:
                finish();
                break;
            // When a picture is already set this session, its local file opens in
            // ImageViewerActivity; otherwise the stored photo opens in ProfileImageViewerActivity
            // if it has real bytes, and the picker opens when there is nothing to view.
            case R.id.profile_pic: {
                ContactKey ck = new ContactKey("123456789012345678", ServerConfig.xmppHost);
                Listing myData = XMPPClient.getInstanse().friendsDataBase.getContactById(ck);
                if (myData == null) {
                    Logger2.logNotice("CreateProfileActivity  First Time creating Profile... ");
                    if(hasProfilePic && (imagePath != null) && (!imagePath.equals(""))) {
                        Logger2.logNotice("CreateProfileActivity  launch Image Viewer.. " + imagePath );
                        Intent needToShowImage = new Intent();
                        needToShowImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        needToShowImage.putExtra("needToShowImagePath", imagePath);
                        needToShowImage.setClass(CreateProfileActivity.this, ImageViewerActivity.class);
                        startActivity(needToShowImage);
                    }
                    else
                    {
                        Logger2.logNotice("CreateProfileActivity  laUNCH IMAGE slectionn dialog.. " );
                        showImagePicker();
                    }
                } else {
                    if(hasProfilePic && imagePath != null && (!imagePath.equals(""))) {
                        Logger2.logNotice("CreateProfileActivity  launch Image Viewer.. " + imagePath);
                        Intent needToShowImage = new Intent();
                        needToShowImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        needToShowImage.putExtra("needToShowImagePath", imagePath);
                        needToShowImage.setClass(CreateProfileActivity.this, ImageViewerActivity.class);
                        startActivity(needToShowImage);
                    } else {
                        // The stored photo bytes must be non-null here, because their length is
                        // read directly.
                        byte[] icon = myData.getStatusPhoto();

                        int len = icon.length;

                        // Icons of 5 bytes or fewer are treated as empty, e.g. the one-byte {0}
                        // placeholder written by createSelfProfileEntry.
                        if(len >5)
                        {
                            Logger2.logNotice("CreateProfileActivity  launch Profile Image Viewer Activity length = " + icon.length);
                            Intent dontEditContactIntent = new Intent();
                            dontEditContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            dontEditContactIntent.putExtra("profileContactID", "123456789012345678");
                            dontEditContactIntent.putExtra("isViewingProfileForGroup", false);
                            dontEditContactIntent.setClass(CreateProfileActivity.this, ProfileImageViewerActivity.class);
                            startActivity(dontEditContactIntent);

                        } else {
                            Logger2.logNotice("CreateProfileActivity  launch Image Selection dialog + length = " + icon.length);
                            showImagePicker();
                        }
                    }
                }
            }
            break;
            case R.id.change_profile_pic:
                showImagePicker();
                break;
            // Toggles between the emoji popup and the keyboard; the button shows the keyboard icon
            // while the popup is requested, and the dismiss listener restores the smiley. With the
            // keyboard closed, the field is focused and showAtBottomPending is called before the
            // keyboard is requested.
            case R.id.img_btn_contact_name_emoji:
                if(emojiconsPopup.isShowing()){
                    emojiconsPopup.dismiss();
                }else {
                    if (emojiconsPopup.isKeyboardOpen()) {
                        emojiconsPopup.showAtBottom();
                        emojiButton.setImageResource(R.drawable.keyboard);
                    } else {
                        nameEditText.setFocusableInTouchMode(true);
                        nameEditText.requestFocus();
                        emojiconsPopup.showAtBottomPending();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
                        emojiButton.setImageResource(R.drawable.keyboard);

                    }
                }
                break;
            // Tapping the name field closes the emoji popup so that input goes back to the
            // keyboard.
            case R.id.text_name:
                emojiconsPopup.dismiss();
                break;
            // Name and status are both edited in EditSliQName; request codes 300 and 301 tell the
            // two results apart in onActivityResult.
            case R.id.edit_name: {
            Intent intent=new Intent();
            intent.setClass(CreateProfileActivity.this,   EditSliQName.class);
            intent.putExtra("TITLE","Enter Name");
            startActivityForResult(intent, 300);
        }
            break;
            case R.id.edit_status: {
            Intent intent=new Intent();
            intent.setClass(CreateProfileActivity.this,   EditSliQName.class);
            intent.putExtra("TITLE","Enter Status");
            startActivityForResult(intent, 301);
        }
            break;
            // Saving needs a non-empty name; once that check passes, profileUpdateInprogress is
            // cleared before either mode continues.
            case R.id.go_btn_next:
            if(userName == null || userName.equals(""))
            {
                Toast.makeText(CreateProfileActivity.this, getResources().getString(R.string.str_enter_valid_profile_name), Toast.LENGTH_SHORT).show();
            }
            else {
                SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("profileUpdateInprogress", false);
                editor.commit();
                if(launchedFrom!= null && launchedFrom.equals("Setting"))
                {
                    ContactKey ck = new ContactKey("123456789012345678", ServerConfig.xmppHost);
                    Listing myData = XMPPClient.getInstanse().friendsDataBase.getContactById(ck);
                    if( myData != null ) {
                        // An empty name, status or upload path falls back to the stored value,
                        // e.g. when no photo was uploaded this session uploadPath is "" and the
                        // stored photo path is sent.
                        String newName = userName;
                        String newStatus = statusText;
                        String serverUploadPath = uploadPath;
                        if (newName.equals("")) {
                            newName = myData.getStatusName();
                        }

                        if (newStatus.equals("")) {
                            newStatus = myData.getStatusMessage();
                        }

                        if (serverUploadPath.equals("")) {
                            serverUploadPath = myData.getStatusPhotoPath();
                        }
                        Logger2.logNotice("WhyStatus --- name = " + newName + " status = " + newStatus + " serverUploadpath = " + serverUploadPath);

                        // nameChanged is also set when onCreate fills in the stored name, so this
                        // call runs whenever a stored profile existed when the screen opened.
                        if(nameChanged)
                            XMPPClient.getInstanse().updateContactProfile( "123456789012345678", newName, serverUploadPath, newStatus);
                        // Starts as a one-byte array so the length check below fails when no bytes
                        // are read; a read failure is only logged and leaves whatever value was
                        // last assigned.
                        byte[] iconByteArray = {0};
                        try{
                            if(imagePath != null && (!imagePath.equals("")) ) {
                                FileInputStream fis = new FileInputStream(imagePath);
                                try {
                                    iconByteArray = IOUtils.toByteArray(fis);
                                } finally {
                                    fis.close();
                                }
                            }
                            else
                            {
                                iconByteArray = myData.getStatusPhoto();
                            }
                        }catch(Exception ex)
                        {
                            Logger2.logNotice(" Going Back from create profile.... Exception = " + ex );
                        }
                        // The photo is saved locally and uploaded only when it has more than 5
                        // bytes and a picture was cropped or downloaded this session; keeping the
                        // stored photo without picking a new one leaves hasProfilePic false and
                        // skips both steps.
                        int len = iconByteArray.length;
                        if(len >5 && hasProfilePic) {
                            XMPPClient.getInstanse().friendsDataBase.updateProfileBitmap("123456789012345678", iconByteArray);
                            uploadProfilePic(iconByteArray);
                        }
                        else
                        {
                            Logger2.logNotice("Going Back from create Profile .... Profile Icon byte Array is not valid . Length = " + iconByteArray.length );
                        }
                        // The caller receives the final name under "SliQ_NAME" together with
                        // RESULT_OK.
                        Intent returnData = new Intent();
                        returnData.putExtra("SliQ_NAME", newName);
                        setResult(RESULT_OK, returnData);
                    }else
                    {
                        // No stored profile exists, so createSelfProfileEntry creates the entry before
                        // returning.
                        createSelfProfileEntry();
                        Intent returnData = new Intent();
                        returnData.putExtra("SliQ_NAME", userName);
                        setResult(RESULT_OK, returnData);

                    }
                    finish();
                }
                else {
                    // First-time setup sends uploadPath as it stands, then creates the local entry
                    // and opens the main screen on the call tab with the task cleared, so Back
                    // cannot return here. The path from the upload started in
                    // createSelfProfileEntry is sent later by uploadProfileToS3Done if a stored
                    // entry exists by then.
                    Logger2.logNotice("CreattingPP --- Next Clicked --- create MainFragment Act");
                    XMPPClient.getInstanse().updateContactProfile("123456789012345678", userName, uploadPath, statusText);
                    createSelfProfileEntry();
                    Intent needToShowImage = new Intent();
                    needToShowImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    needToShowImage.setClass(CreateProfileActivity.this, MainFragmentActivity.class);
                    needToShowImage.putExtra("needToLoadTabId", R.id.call_tab_btn);
                    startActivity(needToShowImage);
                }
            }
            break;

            default:
                break;

        }

    }



    /**
     * Builds the own-contact entry from the current name, status and upload path and from the
     * phone number saved under the "username" preference. The photo bytes come from imagePath, or
     * stay the one-byte {0} array when there is no path or the read fails. The contact, its
     * profile status and its bitmap are saved in that order, and the photo is uploaded only if it
     * has more than 5 bytes.
     */
    private void createSelfProfileEntry()
    {
        Context ctx = getApplicationContext();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        String phoneNumber  = sharedPreferences.getString("username", null);

        byte[] swap={0};
        try{
            if(imagePath != null && (!imagePath.equals(""))) {
                FileInputStream fis = new FileInputStream(imagePath);
                try {
                    swap = IOUtils.toByteArray(fis);
                } finally {
                    fis.close();
                }
            }else{
                Logger2.logNotice(" No Profile Picture added");
            }
        }
        catch(Exception ex)
        {
            Logger2.logNotice("FIXME.. Creating Self profile entry in DB .... Exception = " + ex);
        }
        Listing newEntry = new Listing();
        newEntry.setContactId("123456789012345678");
        newEntry.setHost(ServerConfig.xmppHost);
        newEntry.setStatusName(userName);
        newEntry.setNickName(userName);
        newEntry.setStatusPhotoPath(uploadPath);
        newEntry.setStatusMessage(statusText);
        newEntry.setNumber(DevUtil.formatPhoneNumber(phoneNumber));
        newEntry.setNumberType("SliQ");
        newEntry.setStatusPhoto(swap);
        newEntry.setContactType(7);

        // One timestamp is reused, so both time fields of the status update hold the same value.
        long millis = System.currentTimeMillis();
        XMPPClient.getInstanse().friendsDataBase.saveContact(newEntry);
        XMPPClient.getInstanse().friendsDataBase.updateProfileStatus("123456789012345678", userName, statusText, uploadPath, millis, millis);
        XMPPClient.getInstanse().friendsDataBase.updateProfileBitmap("123456789012345678", swap);
        int len = swap.length;
        if(len >5)
            uploadProfilePic(swap);
    }

    /**
     * Custom two-button dialog; each button dismisses the dialog before starting its request, so
     * the dialog does not stay open behind the camera or gallery.
     */
    private void showImagePicker() {
        View mView = LayoutInflater.from(CreateProfileActivity.this).inflate(R.layout.custom_image_picker, null);

        final AlertDialog dialog = new AlertDialog.Builder(CreateProfileActivity.this).create();

        dialog.setView(mView);
        ImageButton cameraBtn = (ImageButton) mView.findViewById(R.id.choose_camera);
        ImageButton galleryBtn = (ImageButton) mView.findViewById(R.id.choose_gallery);

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                capturePhoto();
            }
        });
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                selectOnlyImage();
            }
        });

        dialog.show();
    }

    /**
     * Returns null until capturePhoto has picked a path, or after recreation if no path was saved.
     */
    private Uri getCameraOutputUri()
    {
        return (cameraOutputPath == null) ? null : Uri.fromFile(new File(cameraOutputPath));
    }

    protected void capturePhoto()
    {
        try {
            Logger2.logInfo("REQUEST_CAPTURE_IMAGE  hdhfhhfh =  " + cameraOutputPath);

            String targetFilename = cameraOutputPath;
            Logger2.logInfo("targetFilename =  " + targetFilename);
             // Each capture gets a new file in the images directory named
             // profile_<currentTimeMillis>.jpg, so earlier captures are not overwritten.
             targetFilename = MediaStorage.getImagesDir() + File.separator + "profile_"+System.currentTimeMillis()+".jpg";
            cameraOutputPath = targetFilename;
            cameraOutputUri = getCameraOutputUri();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);

            // The request is sent only when some app can handle the capture intent; when none can,
            // nothing happens and no toast is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Logger2.logInfo("exception came capturePhoto");
            Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    protected void selectOnlyImage()
    {
        try {
            // The pick is limited to images through both the type and EXTRA_MIME_TYPES; the result
            // comes back as request code 2, with the image URI in data.
            Intent chooseImageIntent = new Intent(Intent.ACTION_PICK);
            chooseImageIntent.setType("image/*");
            String[] mimetypes = {"image/*"};
            chooseImageIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            startActivityForResult(chooseImageIntent, 2);
        } catch(Exception e) {
            e.printStackTrace();
            Logger2.logInfo("exception came selectOnlyImage");
            Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger2.logNotice("2685Crash ... saved instant state " + cameraOutputPath );
        // The capture path lives only in a field, so it is saved here for the case where the
        // activity is recreated while the camera app is in front.
        outState.putString("cameraOutputLocation", cameraOutputPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.logNotice("2685Crash ... Restore saved instant state " + cameraOutputPath );
        super.onRestoreInstanceState(savedInstanceState);
        // The null default covers a bundle that was saved before any capture started.
        cameraOutputPath = savedInstanceState.getString("cameraOutputLocation", null);
        Logger2.logNotice("2685Crash ... Restore saved instant state after " + cameraOutputPath );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo(" enter onActivityResult  requestCode = " + requestCode + " resultCode = " + resultCode);
        // Results arrive in stages: camera (1) and gallery (2) both lead to the cropper, whose
        // result sets the photo, while 300 and 301 carry the edited name and status.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Because EXTRA_OUTPUT was set, the photo is at the path chosen in
                    // capturePhoto, so the URI is rebuilt from cameraOutputPath rather than read
                    // from data.
                    Uri capturedImageUri = getCameraOutputUri();
                    Logger2.logInfo(" onActivityResult ------------ captured image URi =  " + capturedImageUri);
                    startCrop(capturedImageUri);
                }
                else
                {
                    Logger2.logInfo(" onActivityResult ------------ result code not OK " + resultCode);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // data must be non-null when the result is OK; a null URI inside it leads to
                    // the "Failed to load image" toast in startCrop.
                    Uri selectedImageUri = data.getData();
                    Logger2.logInfo(" onActivityResult ------------ REQUEST_CAPTURE_IMAGE = choosen File URI = " + selectedImageUri);
                    startCrop(selectedImageUri);
                }
                else
                {
                    Logger2.logInfo(" onActivityResult ------------ result code not OK " + resultCode);
                }
                break;

                // handle result of CropImageActivity
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        // The cropped file is copied to a fixed profile.jpg, replacing any earlier
                        // copy, and imagePath points at it; if the copy fails, imagePath and
                        // hasProfilePic are reset so that saving does not use it.
                        hasProfilePic = true;
                        Uri uri = result.getUri();
                        File sourceFile = new File(uri.getPath());
                        File destFile = new File(MediaStorage.getSentImagesDir() + File.separator + "profile.jpg");
                        if (destFile.exists()) {
                            Logger2.logNotice("DeleteLocalFile ........ before creating new");
                            destFile.delete();
                        }
                        imagePath = destFile.getAbsolutePath();
                        try {
                            DevUtil.copyFile(sourceFile, destFile);
                            Logger2.logNotice("UploadProfileToS3  destnation File Path = " + destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            imagePath = null;
                            hasProfilePic = false;
                        }
                        try {
                            Logger2.logNotice(" onActivityResult REQUEST_CAPTURE_IMAGE ---- Result Uri = " + uri);
                            // The preview is decoded from the crop result URI rather than from the
                            // copy, so it still appears when the copy fails.
                            Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            float density = getResources().getDisplayMetrics().density;
                            Bitmap bitmap = DevUtil.toCircularBitmap(myBitmap);
                            Drawable d = new BitmapDrawable(getResources(), bitmap);
                            ((ImageView) findViewById(R.id.profile_pic)).setBackgroundDrawable(d);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        // A crop error clears hasProfilePic but keeps imagePath and the current
                        // preview; a cancelled crop changes nothing.
                        hasProfilePic = false;
                        Logger2.logNotice(" onActivityResult REQUEST_CAPTURE_IMAGE ---- CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ");
                    }
                }
                break;
            case 300:
                if(resultCode == RESULT_OK) {
                    // EditSliQName returns its text in "UP_VAL"; setting it on text_name also runs
                    // afterTextChanged, which sets userName and nameChanged as well.
                    String I = data.getExtras().getString("UP_VAL");
                    TextView tv=(TextView) findViewById(R.id.text_name);
                    tv.setText(I);
                    userName = I;

                }
                break;

            case 301:
                if(resultCode == RESULT_OK) {
                    String sliqStatus = data.getExtras().getString("UP_VAL");
                    TextView statusTv=(TextView) findViewById(R.id.status_message);
                    statusTv.setText(sliqStatus);
                    statusText = sliqStatus;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands the image URI to the crop library with a rectangular crop shape; the result comes back
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri selectedImageUri) {

        // start cropping activity for pre-acquired image saved on the device
        if (selectedImageUri == null) {
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
        } else
            CropImage.activity(selectedImageUri).setCropShape(CropImageView.CropShape.RECTANGLE).start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void uploadProfilePic(byte[] iconByteArray)
    {

        Logger2.logNotice("UploadProfileToS3 Profile pic byte array length = " + iconByteArray.length);

        Context ctx = getApplicationContext();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        sharedPreferences.getString("countryISOCode", "IN");
        // The "username" preference is used as the upload identity and passed as both ID
        // arguments; this activity is passed as the listener, and uploadProfileToS3Done is its
        // listener method.
        String myId = sharedPreferences.getString("username", null);
        Logger2.logNotice(" UploadProfileToS3 -- myId = " + myId);
        new ProfileUploadTask(this,  this, myId, iconByteArray, myId).execute(null,null,null);
    }

    @Override
    public void uploadProfileToS3Done(int status, String userOrGroupId, String uploadedPath)
    {
        // The local photo file is deleted whatever the status. Status -1 records
        // myProfileUploadPending in preferences; any other status keeps the uploaded path and
        // sends the stored name and status again together with it.
        if(imagePath != null) {
            File f = new File(imagePath);
            if(f.exists()) {
                Logger2.logNotice("FetchBitmap ........on upload status = " + status);
                f.delete();
            }
        }

        if(status == -1){
            SharedPreferences prefs = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("myProfileUploadPending", true);
            editor.commit();

        }else{
            Logger2.logNotice("FetchBitmap File SuccessFully uploaded at " + uploadedPath + " contact Grp Id = " + userOrGroupId + " name = " + userName + " SliQ Status = " + statusText);
            uploadPath = uploadedPath;
            ContactKey ck = new ContactKey("123456789012345678", ServerConfig.xmppHost);
            Listing myData = XMPPClient.getInstanse().friendsDataBase.getContactById(ck);

            if( myData != null ) {
                XMPPClient.getInstanse().updateContactProfile( "123456789012345678", myData.getStatusName(), uploadPath, myData.getStatusMessage());
            }else
            {
                Logger2.logNotice("CreateProfileActivity  FIXME ... My Profile details are NULL");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Walks the text from its end to its start and removes every newline, so pressing Enter
        // never leaves a line break in the name; e.g. "Ann\n" becomes "Ann" with the cursor at its
        // end. Any change, including one made by code, sets userName and marks the name as
        // changed.
        int len = s.length();
        while(len > 0)
        {
            String value = s.subSequence(len-1,len).toString();
            if(value.equals("\n")) {
                s.replace(len - 1, len, "");
                String profileText = s.toString();
                Logger2.logNotice("ProfileIsss ... Ignore enter  " + profileText);
                nameEditText.setText(profileText);
                nameEditText.setSelection(profileText.length());
            }
            len--;
        }
        userName = s.toString();
        nameChanged = true;

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen comes to the front; it opens only
        // when the user focuses the name field or uses the emoji button.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void downloadProfileFromS3Done(int status, Object sentOrReceived, Bitmap thumbNail, Object id, String tag, String fullMediaPath, String globalOrLive)
    {
        Logger2.logNotice("FetchBitmap ... DownloadDone ");
        Logger2.logNotice("FetchBitmap ... Status =  " + status);
        Logger2.logNotice("FetchBitmap ... Data =  " + sentOrReceived );
        Logger2.logNotice("FetchBitmap ... bitmap =  " + thumbNail);
        Logger2.logNotice("FetchBitmap ... id = " + id );
        Logger2.logNotice("FetchBitmap ... tag =  " + tag );
        Logger2.logNotice("FetchBitmap ... dowloadedPath =  " + fullMediaPath );
        Logger2.logNotice("FetchBitmap ... profileType =  " + globalOrLive );

        // Only status 0 with a bitmap for the "broadcaster" request updates the preview; the
        // downloaded file becomes imagePath, so tapping the photo opens it and saving can upload
        // it. Any other result clears hasProfilePic.
        if(status == 0 && thumbNail != null && globalOrLive.equals("broadcaster")) {
            Bitmap bitmap = DevUtil.toCircularBitmap(thumbNail);
            Drawable d = new BitmapDrawable(getResources(), bitmap);
            profilePicView.setBackgroundDrawable(d);
            imagePath = fullMediaPath;
            hasProfilePic = true;
            profileDownloaded = true;
        }else{
            profileDownloaded = false;
            hasProfilePic = false;
        }
    }
}
