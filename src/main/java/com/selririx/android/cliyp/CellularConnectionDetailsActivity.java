/*
 * Lets the user pick a mobile operator, a zone and a prepaid or postpaid plan, then sends the
 * choice to the server and stores it in the "Cliyp" preferences. On resume it fetches the operator
 * and zone lists through an OperatorZoneTask, with this screen as the listener. It then restores a
 * saved choice, or asks the server to suggest one from the country ISO code and the XMPP user ID.
 * Picking an entry opens SelectProviderActivity. Loading and saving both need the ISO code and the
 * ID, and while either is missing they retry every second through handler2 and handleMessage.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selririx.android.phone.util.OperatorRequest;
import com.selririx.android.phone.util.OperatorZoneListener;
import com.selririx.android.phone.util.OperatorZoneTask;
import com.selririx.android.phone.util.StringPair;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.cliyp.registration.SelectProviderActivity;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CellularConnectionDetailsActivity extends BaseActivity implements OnClickListener, OperatorZoneListener, Callback {

    /**
     * Created lazily by showProgress and dismissed and set to null when a load or save result
     * arrives, or in onDestroy, so that showProgress can build a fresh one.
     */
    private ProgressDialog progressDialog2 = null;
    private boolean cancelled = false;
    /**
     * Each StringPair holds a display name as its first value and a numeric code as a string as
     * its second; null or empty lists make loadOperatorDetails fetch from the server again.
     */
    private ArrayList<StringPair> operators = null, zones = null;
    private StringPair selectedOperator = null, selectedZone = null;
    /**
     * Holds "prepaid", "postpaid" or null, and null blocks saveSelection.
     */
    private String connectionType = null;
    private Activity context = null;
    /**
     * These flags tell handleMessage which delayed retry is pending; if both are set, the save
     * retry wins.
     */
    private boolean waitingForIsoToLoad = false;
    private boolean waitingForIsoToSave = false;
    /**
     * Receives the one-second retry messages (what 1 for load, 2 for save); handleMessage ignores
     * what and uses the flags.
     */
    private Handler handler2 = null;
    private static CellularConnectionDetailsActivity instance  = null;
    /**
     * Only the value "Setting" shows and wires the back button in the action bar.
     */
    private String launchedFrom="";
    /**
     * Returns the screen most recently created and not yet destroyed, or null, which lets other
     * code read the lists and set the selection on the live screen.
     */
    public static CellularConnectionDetailsActivity getInstance() {

        return instance;
    }



    protected void onCreate(Bundle arg0) {

        super.onCreate(arg0);
        // Set first so that getInstance() reaches this screen from the moment it exists.
        instance = this;
        Logger2.logInfo("enter CellularConnectionDetailsActivity:onCreate");
        setContentView(R.layout.enter_operator_details_screen);

        initActionBar(this);
        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
        fullParentTitleView.setText(getResources().getString(R.string.str_title_connection_details));


        // Clearing the fullscreen flag and forcing not-fullscreen keeps the status bar visible
        // even if an earlier window hid it.
        getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        context = this;

        Display display = getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        int width = pt.x;
        int height = pt.y;

        // Starting with both selections null lets restoreSavedSelection fill them from preferences
        // once the lists arrive.
        selectedOperator = null;
        selectedZone = null;

        FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_operator_view_desc));
        FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_select_operator));
        FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_select_zone));
        FontHelper.setOpenSansBold((Button) findViewById(R.id.btn_select_operator));
        FontHelper.setOpenSansBold((Button) findViewById(R.id.btn_select_zone));
        FontHelper.setOpenSansRegular((RadioButton) findViewById(R.id.radio_prepaid));
        FontHelper.setOpenSansRegular((RadioButton) findViewById(R.id.radio_postpaid));

        // ---------- Button Click Listeners ----------

        ((Button) findViewById(R.id.btn_select_operator)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_select_zone)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_finish_save)).setOnClickListener(this);

        ((RadioButton) findViewById(R.id.radio_prepaid)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.radio_postpaid)).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.btn_combo_operator)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_combo_zone)).setOnClickListener(this);

        // The handler is bound to this activity's Callback, so delayed retries end up in
        // handleMessage below.
        handler2 = new Handler(this);
        AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView("Registration","Cellular-connection-details");
        // A missing or different extra hides the back button, and leaving then goes only through
        // the Back key.
        launchedFrom = getIntent().getExtras().getString("cellConnLaunchedFrom");
        if(launchedFrom !=null && launchedFrom.equals("Setting")) {
            findViewById(R.id.btn_action_bar_back).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_action_bar_back).setOnClickListener(this);
        }else {
            findViewById(R.id.btn_action_bar_back).setVisibility(View.GONE);
        }
    }


    /**
     * Both controls are cleared to an empty string when their selection is null, so a reset
     * selection never leaves a stale name on screen.
     */
    private void refreshSelectionText(){
        //  Set the Selected Operator Name to Button
        if(selectedOperator!=null) {
            ((TextView) findViewById(R.id.btn_select_operator)).setText(selectedOperator.getFirst());
        }else {
            ((TextView) findViewById(R.id.btn_select_operator)).setText("");
        }
        if(selectedZone!=null) {
            ((TextView) findViewById(R.id.btn_select_zone)).setText(selectedZone.getFirst());
        }else{
            ((TextView) findViewById(R.id.btn_select_zone)).setText("");
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        Logger2.logInfo("enter CellularConnectionDetailsActivity:onResume");
        // A saved operator name means the operator was already registered, so the button reads
        // Save instead of Finish.
        SharedPreferences settings = context.getSharedPreferences("Cliyp", 0);
        String oldName = settings.getString("operatorName", null);
        if (oldName == null || oldName.equals("")) {
            ((Button) findViewById(R.id.btn_finish_save)).setText(getResources().getString(R.string.str_finish));
        } else {
            ((Button) findViewById(R.id.btn_finish_save)).setText(getResources().getString(R.string.str_save));
        }
        // Loading comes before the text refresh, so any value set through the setters while
        // another screen was open shows up on return.
        loadOperatorDetails();
        refreshSelectionText();
    }

    @Override
    protected void onPause() {

        super.onPause();
        Logger2.logInfo("enter CellularConnectionDetailsActivity:onPause");
    }

    /**
     * Fetches when either cached list is null or empty, or when a selected pair has both its
     * values null. Otherwise it only reapplies the saved choice, so with valid caches the server
     * is contacted just once per activity lifetime.
     */
    private void loadOperatorDetails() {

        // Get Operator & zone details from Server on very first time.
        // Next time onwards use them from cache.
        if (operators == null || zones == null || operators.size() <= 0 || zones.size() <= 0
                || ((selectedOperator != null) && (selectedOperator.getSecond() == null) && (selectedOperator.getFirst() == null))
                || ((selectedZone != null) && (selectedZone.getSecond() == null) && (selectedZone.getFirst() == null))) {
            // -------------------- Get Operator Details ---------------------------------
            Logger2.logInfo("********* getOperatorDetails ***********");
            // The task gets this screen as its OperatorZoneListener, and onOperatorZonesLoaded
            // takes the result and dismisses the dialog shown just after.
            OperatorZoneTask ozTask = new OperatorZoneTask(this);
            ozTask.execute(new Void[]{null, null, null});
            showProgress(getResources().getString(R.string.msg_getting));
        } else {
            restoreSavedSelection();
        }
    }

    public void onClick(View arg0) {

        Logger2.logInfo("current id = " + arg0.getId());
        switch (arg0.getId()) {

            case R.id.btn_action_bar_back:
                finish();
                break;
            // ----------------------- Operator Button Click -----------------

            case R.id.btn_select_operator:
            case R.id.btn_combo_operator:
                Logger2.logInfo("R.id.btn_select_operator");
                // With no operator list yet, a tap starts a fetch instead of opening an empty
                // picker.
                if (operators == null || operators.size() <= 0) {
                    // Get Operator & zone details from Server
                    loadOperatorDetails();
                } else {

                    Intent selCountryIntent = new Intent();
                    // The picker gets the current name as "selected", and LoadOperater true asks
                    // for the operator list.
                    selCountryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    selCountryIntent.setClass(this, SelectProviderActivity.class);
                    if (selectedOperator != null) {
                        selCountryIntent.putExtra("selected", selectedOperator.getFirst());
                    }
                    selCountryIntent.putExtra("LoadOperater", true);
                    startActivity(selCountryIntent);
                }
                break;

            // ----------------------- Zone Button Click -----------------
            case R.id.btn_select_zone:
            case R.id.btn_combo_zone:
                Logger2.logInfo("R.id.btn_select_zone");
                if (zones == null || zones.size() <= 0) {
                    // Get Operator & zone details from Server
                    loadOperatorDetails();
                } else {

                    Intent selCountryIntent = new Intent();
                    selCountryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    selCountryIntent.setClass(this, SelectProviderActivity.class);
                    if (selectedZone != null) {
                        selCountryIntent.putExtra("selected", selectedZone.getFirst());
                    }
                    // LoadOperater false asks for the zone list from the same picker screen.
                    selCountryIntent.putExtra("LoadOperater", false);
                    startActivity(selCountryIntent);

                }
                break;

            // -------- Select Prepaid Connection Type ------------

            case R.id.radio_prepaid:
                Logger2.logInfo("R.id.radio_prepaid");
                connectionType = "prepaid";
                ((RadioButton) findViewById(R.id.radio_postpaid)).setChecked(false);

                break;

            // -------- Select Postpaid Connection Type ------------

            case R.id.radio_postpaid:
                Logger2.logInfo("R.id.radio_postpaid");
                connectionType = "postpaid";
                ((RadioButton) findViewById(R.id.radio_prepaid)).setChecked(false);

                break;

            // -------------- Finish or Save Button Click -----------

            case R.id.btn_finish_save:
                Logger2.logInfo("R.id.btn_finish_save");
                // A missing zone list or a selection whose values are both null is treated as
                // stale data. Both selections are dropped and the lists are fetched again instead
                // of saving.
                if ((zones == null) || (zones.size() <= 0) ||
                        (selectedOperator != null && selectedOperator.getSecond() == null && selectedOperator.getFirst() == null) ||
                        (selectedZone != null && selectedZone.getSecond() == null && selectedZone.getFirst() == null)) {
                    selectedZone = null;
                    selectedOperator = null;
                    loadOperatorDetails();
                } else {
                    saveSelection();
                }
                break;

        }
    }

    /**
     * Returns true only when an operator name is saved. Saved codes are applied only while both
     * selections are null, so a pick made during this visit is not overwritten. The radio buttons
     * are checked from connectionType, whether it came from preferences or was set earlier.
     */
    private boolean restoreSavedSelection() {

        boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences("Cliyp", 0);
        String oldName = prefs.getString("operatorName", null);
        Logger2.logInfo("Provider = " + oldName);
        if (oldName != null && !oldName.equals("")) {
            ((Button) findViewById(R.id.btn_finish_save)).setText(getResources().getString(R.string.str_save));
            if ((selectedOperator == null) && (selectedZone == null)) {
                String provider = prefs.getString("operatorCode", null);
                String zone = prefs.getString("zoneCode", null);
                String cType = prefs.getString("connectionType", null);
                Logger2.logInfo("connectionType = " + cType);
                connectionType = cType;
                // Codes are stored as strings and parsed back to ints here to match against the
                // second value of each list entry.
                selectOperatorAndZone(Integer.valueOf(provider), Integer.valueOf(zone));
            }
            if ("prepaid".equals(connectionType)) {
                ((RadioButton) findViewById(R.id.radio_prepaid)).setChecked(true);
            } else if ("postpaid".equals(connectionType)) {
                ((RadioButton) findViewById(R.id.radio_postpaid)).setChecked(true);
            }
            result = true;
        }

        return result;
    }

    @Override
    public final void onOperatorZonesLoaded(int retCode1, ArrayList<StringPair> opr, ArrayList<StringPair> zon) {

        Logger2.logInfo("enter requestCountryCodesServerCompleted");
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        Logger2.logInfo("status = " + retCode1);

        // A non-zero code shows the error text from DevUtil and keeps the old lists. Zero caches
        // the new lists, and if nothing was saved before it asks the server for a suggested
        // operator and zone.
        if (retCode1 != 0) {
            if (isFinishing() == false) {
                int retCode2 = DevUtil.getErrorMessageResId(retCode1);
                DevUtil.showThemedAlertDialog(CellularConnectionDetailsActivity.this, getResources().getString(retCode2));
            }
        } else if (retCode1 == 0) {
            if (isFinishing() == false) {
                operators = opr;
                zones = zon;
                if (restoreSavedSelection() == false) {
                    requestCountryCodes();
                }
            }
        }
    }

    /**
     * Only one dialog exists at a time: while progressDialog2 is not null, later calls do nothing
     * and the first message stays. isFinishing is checked so no dialog is attached to a closing
     * window.
     */
    private void showProgress(String message) {

        if (isFinishing() == false) {
            if (progressDialog2 == null) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                progressDialog2 = new ProgressDialog(ctw);
                progressDialog2.setTitle(getResources().getString(R.string.app_name));
                progressDialog2.setMessage(message);
                if (this instanceof DialogInterface.OnDismissListener) {
                    progressDialog2.setOnDismissListener((DialogInterface.OnDismissListener) this);
                }
                progressDialog2.setCanceledOnTouchOutside(false);
                progressDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final synchronized void onCancel(DialogInterface arg0) {
                        cancelled = true;
                    }
                });
                if (isFinishing() == false) {
                    if (progressDialog2 != null) {
                        progressDialog2.show();
                    }
                }
            }
        }
    }

    /**
     * Scans both lists for an entry whose code parses to the given int, and the last match wins.
     * For example, oprCode 12 selects an entry with second value "12". If nothing matches, the
     * earlier selection is kept.
     */
    private void selectOperatorAndZone(int oprCode, int zonCode) {

        Logger2.logInfo("Provider = " + oprCode + " Zone = " + zonCode);

        if (operators != null) {
            for (int i = 0; i < operators.size(); i++) {
                StringPair spOpr = operators.get(i);
                if (Integer.valueOf(spOpr.getSecond()).intValue() == oprCode) {
                    selectedOperator = spOpr;
                }
            }
        }

        if (zones != null) {
            for (int i = 0; i < zones.size(); i++) {
                StringPair spZon = zones.get(i);
                if (Integer.valueOf(spZon.getSecond()).intValue() == zonCode) {
                    selectedZone = spZon;
                }
            }
        }
        refreshSelectionText();

    }

    /**
     * Polls once a second until the ISO code is set to something other than null or "null" and the
     * XMPP ID exists, then requests the suggested operator and circle.
     */
    private void requestCountryCodes() {

        SharedPreferences pref = getSharedPreferences("Cliyp", 0);
        String isoCode = pref.getString("countryISOCode", null);
        if ((isoCode == null) || (isoCode.equals("null")) || (XMPPClient.getInstanse().getMyID() == null)) {
            waitingForIsoToLoad = true;
            handler2.sendEmptyMessageDelayed(1, 1000);
        } else {
            waitingForIsoToLoad = false;
            try {
                new OperatorRequest().requestOperator(this,
                        new Handler(new Handler.Callback() {
                            public boolean handleMessage(Message msg) {

                                Logger2.logInfo("enter handleMessage");
                                OperatorRequest op = (OperatorRequest) msg.obj;
                                // On success the circle returned by the server is used as the zone
                                // code. Either way, the request is cancelled and cleared
                                // afterwards so it is not kept after the answer.
                                if (op.isSuccess() == true) {
                                    selectOperatorAndZone(op.getOperator(), op.getCircle());
                                } else {
                                    if (isFinishing() == false) {
                                        int retCode = DevUtil.getErrorMessageResId(op.getRetCode());
                                        DevUtil.showThemedAlertDialog(context, getResources().getString(retCode));
                                    }
                                }
                                if (op.getRequest() != null) {
                                    op.getRequest().cancel();
                                    op.clearRequest();
                                }
                                return true;
                            }
                        }),
                        XMPPClient.getInstanse().getMyID(), isoCode);
            } catch (UnsupportedEncodingException e) {

            }
        }
    }

    /**
     * Checks operator, then zone, then connection type, and shows one alert for the first missing
     * item. Only when all three are set does it wait for the ISO code and ID and send the choice.
     */
    private void saveSelection() {

        if (selectedOperator == null) {
            Logger2.logInfo("CellularConnectionDetailsActivity selectedOperator is null, so returning ");
            DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.msg_select_your_operator));
        } else if (selectedZone == null) {
            Logger2.logInfo("CellularConnectionDetailsActivity selectedZone is null, so returning ");
            DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.msg_select_your_zone));
        } else if (connectionType == null) {
            Logger2.logInfo("CellularConnectionDetailsActivity connectionType is null, so returning ");
            DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.msg_select_your_connection));
        } else {
            SharedPreferences pref = getSharedPreferences("Cliyp", 0);
            String isoCode = pref.getString("countryISOCode", null);
            if ((isoCode == null) || (isoCode.equals("null")) || (XMPPClient.getInstanse().getMyID() == null)) {
                waitingForIsoToSave = true;
                // The progress dialog shows during the wait, and the next attempt through
                // handleMessage reuses it because showProgress skips creation when one exists.
                handler2.sendEmptyMessageDelayed(2, 1000);
                showProgress(getResources().getString(R.string.msg_getting));
            } else {

                Logger2.logInfo("myId = " + XMPPClient.getInstanse().getMyID()
                        + " isoCode = " + isoCode
                        + " Operator = " + selectedOperator.getSecond()
                        + " Zone = " + selectedZone.getSecond()
                        + " connectionType = " + connectionType);
                waitingForIsoToSave = false;
                try {
                    new OperatorRequest().setOperator(this,
                            new Handler(new Handler.Callback() {
                                public boolean handleMessage(Message msg) {

                                    OperatorRequest op = (OperatorRequest) msg.obj;
                                    if (op.isSuccess() == true) {

                                        if (progressDialog2 != null) {
                                            if (progressDialog2 != null && progressDialog2.isShowing()) {
                                                progressDialog2.dismiss();
                                                progressDialog2 = null;
                                            }
                                            // The fields are checked again because they can change
                                            // while the request is in flight, for example through
                                            // the setters or the stale-data reset in onClick.
                                            if ((selectedOperator == null) || (selectedZone == null) || (connectionType == null)) {
                                                if (isFinishing() == false) {
                                                    DevUtil.showThemedAlertDialog(context, getResources().getString(R.string.failed_due_to_internet_conn));
                                                }
                                                return true;
                                            } else {
                                                // Five keys are written together with a synchronous
                                                // commit, so onResume and restoreSavedSelection read
                                                // the new operator right away.
                                                SharedPreferences.Editor settings = context.getSharedPreferences("Cliyp", 0).edit();
                                                Logger2.logInfo("connectionType = "+ connectionType);
                                                settings.putString("operatorCode", selectedOperator.getSecond());
                                                settings.putString("operatorName", selectedOperator.getFirst());
                                                settings.putString("zoneCode", selectedZone.getSecond());
                                                settings.putString("zoneName", selectedZone.getFirst());
                                                settings.putString("connectionType", connectionType);
                                                settings.commit();
                                                // Clearing the cached lists makes the next visit
                                                // fetch fresh data from the server instead of
                                                // reusing this session's copies.
                                                CellularConnectionDetailsActivity.getInstance().clearOperators();
                                                CellularConnectionDetailsActivity.getInstance().clearZones();
                                                finish();
                                            }
                                        }
                                    } else {
                                        if (progressDialog2 != null && progressDialog2.isShowing()) {
                                            progressDialog2.dismiss();
                                            progressDialog2 = null;
                                        }
                                        if (isFinishing() == false) {
                                            int retCode = DevUtil.getErrorMessageResId(op.getRetCode());
                                            DevUtil.showThemedAlertDialog(context, getResources().getString(retCode));
                                        }
                                    }
                                    if (op.getRequest() != null) {
                                        op.getRequest().cancel();
                                        op.clearRequest();
                                    }
                                    return true;
                                }
                            }),
                            XMPPClient.getInstanse().getMyID(), isoCode,
                            selectedOperator.getSecond(), selectedZone.getSecond(), connectionType);
                    // The dialog is shown after the request is sent, and the reply handler
                    // dismisses it.
                    showProgress(getResources().getString(R.string.msg_setting));
                } catch (UnsupportedEncodingException e) {

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // No operator saved yet: go to the Home screen
            SharedPreferences pref = context.getSharedPreferences("Cliyp", 0);
            String oldName = pref.getString("operatorName", null);
            Logger2.logInfo("oldName = " + oldName);
            // The default key handling still runs afterwards, so Back also closes this screen.
            if (oldName == null || oldName.equals("")) {
                moveToHome();
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both retry messages arrive here. Each retry resets its own flag once the ISO code and ID are
     * present, so polling stops by itself.
     */
    public boolean handleMessage(Message msg) {

        if (waitingForIsoToSave) {
            Logger2.logInfo("waiting for iso for skippedSetConnectionDetails");
            saveSelection();
        } else if (waitingForIsoToLoad) {
            Logger2.logInfo("waiting for iso for skippedGetConnectionDetails");
            requestCountryCodes();
        }
        return true;
    }

    protected void onDestroy() {

        super.onDestroy();
        if (handler2 != null) {
            // Dropping pending retries stops a delayed message from calling saveSelection or
            // requestCountryCodes on a destroyed activity.
            handler2.removeCallbacksAndMessages(null);
        }
        waitingForIsoToLoad = false;
        waitingForIsoToSave = false;
        // The instance is cleared only if it is still this object, so a newer instance created
        // before this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        // Dismissing here stops the dialog from outliving its window.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
    }


    public final ArrayList<StringPair> getOperators() {

        return operators;
    }

    public final ArrayList<StringPair> getZones() {

        return zones;
    }

    public final void clearOperators() {

        operators = null;
    }

    public final void clearZones() {

        zones = null;
    }

    /**
     * The setters only store the value; the button text changes on the next refreshSelectionText,
     * which onResume calls.
     */
    public final void setSelectedOperator(StringPair selOperator) {

        selectedOperator = selOperator;
    }

    public final void setSelectedZone(StringPair selZone) {
        selectedZone = selZone;

    }
}
