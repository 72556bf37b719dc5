package com.selririx.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.cache.S3Downloader;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;

public final class DevUtil {
    static WeakReference<AlertDialog> updateDialogRef = null;
    private static boolean picassoInitialized = false;
    static private PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    public static int indiaCallingCode = 91;
    public static long[] validPrefixRange1 = new long[]{8700, 8710};
    public static long[] validPrefixRange2 = new long[]{8770, 8789};
    public static long[] validPrefixRange3 = new long[]{8320, 8328};
    public static long[] validPrefixRange4 = new long[]{7000, 7021};
    public static long[] validPrefixRange5 = new long[]{7727, 7727};
    public static long[] validPrefixRange6 = new long[]{8851, 8851};
    public static long[] validPrefixRange7 = new long[]{8920, 8920};
    public static long[] validPrefixRange8 = new long[]{7011, 7011};
    public static int getDisplayRotationDegrees(WindowManager windowManager, Resources resources) {
        int degrees = 0;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = resources.getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            degrees = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) ? 90 : 270;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            degrees = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ? 0 : 180;
        }
        return degrees;
    }

    public static String formatPhoneNumber(String phnNumber) {
        if (phnNumber != null && !phnNumber.equals("")) {
            try {
                String actualNumber = phnNumber;
                String numberWithPlus = "+" + phnNumber.replaceFirst("\\+", "");
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(numberWithPlus, "");
                phnNumber = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                Logger2.logError("libphone: parsed: actualNumber = " + actualNumber + " formatedNumber = " + phnNumber);
            } catch (NumberParseException e) {
                Logger2.logError("libphone: NumberParseException was thrown: " + e.toString());
            }
        } else {
            Logger2.logNotice("EmptyUnsavedName --- return from here " + phnNumber);
            return "";
        }
        return phnNumber;
    }

   public static String getLocalIpAddress() {
        String ip = findIpv4Address();
        Logger2.logError("DevUtil getLocalIpAddress() getDeviceIPAddress(true) ip = " + findIpv4Address());
        return ip;
    }

    private static String findIpv4Address(){
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr=  addr.getHostAddress().toUpperCase();
                        boolean isIPv4 =
                                InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static void showMessageDialog(final Activity activity, String message) {
        Logger2.logInfo("message = " + message);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(dialogView);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txt_alert);
        txtMessage.setText(message);
        Button btnOkay = (Button) dialogView.findViewById(R.id.btn_alert_yes);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_alert_cancel);
        btnOkay.setText(activity.getResources().getString(R.string.str_ok));
        btnCancel.setVisibility(View.GONE);
        FontHelper.setRobotoRegular(btnOkay);
        FontHelper.setRobotoRegular(btnCancel);
        FontHelper.setRobotoRegular(txtMessage);

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFinish = true;
                alertDialog.dismiss();
                if (isFinish) {
                    activity.finish();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Logger2.logInfo("alertDialog = " + alertDialog);
        alertDialog.show();
    }
    public static void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            final String myPackageName = context.getPackageName();
            Intent i = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + myPackageName));
            context.startActivity(i);
            Logger2.logNotice("MarshMallow ---- request OVERLAY PERMISSON");
        }
    }

    public static void showOverlayPermissionDialog(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogView);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txt_alert);
        txtMessage.setText(R.string.draw_over_other_apps);
        Button btnOkay = (Button) dialogView.findViewById(R.id.btn_alert_yes);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_alert_cancel);
        btnOkay.setText(context.getString(R.string.str_ok));
        FontHelper.setRobotoRegular(btnOkay);
        FontHelper.setRobotoRegular(btnCancel);
        FontHelper.setRobotoRegular(txtMessage);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOverlayPermission(context);
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Logger2.logInfo("alertDialog = " + alertDialog);
        alertDialog.show();
    }

    public static void showAlertDialog(final Context context, String message) {
        Logger2.logInfo("message = " + message);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogView);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txt_alert);
        txtMessage.setText(message);
        Button btnOkay = (Button) dialogView.findViewById(R.id.btn_alert_yes);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_alert_cancel);
        btnOkay.setText(context.getResources().getString(R.string.str_ok));
        btnCancel.setVisibility(View.GONE);
        FontHelper.setRobotoRegular(btnOkay);
        FontHelper.setRobotoRegular(btnCancel);
        FontHelper.setRobotoRegular(txtMessage);

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Logger2.logInfo("alertDialog = " + alertDialog);
        alertDialog.show();
    }

    public static void showThemedAlertDialog(final Activity activity, String message) {
        if (!activity.isFinishing()) {
            Logger2.logInfo("message = " + message);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            final AlertDialog alertDialog = new AlertDialog.Builder(ctw).create();
            alertDialog.setView(dialogView);
            TextView txtMessage = (TextView) dialogView.findViewById(R.id.txt_alert);
            txtMessage.setText(message);
            Button btnOkay = (Button) dialogView.findViewById(R.id.btn_alert_yes);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btn_alert_cancel);
            btnOkay.setText(activity.getResources().getString(R.string.str_ok));
            btnCancel.setVisibility(View.GONE);
            FontHelper.setRobotoRegular(btnOkay);
            FontHelper.setRobotoRegular(btnCancel);
            FontHelper.setRobotoRegular(txtMessage);

            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    public static void composeInviteSms(String phnNumber, final Activity activity) {
        try {
            final String PREFIX = "sms_body";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
                Logger2.logError("DevUtil sendTextMessage() above KITKAT");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra("address", phnNumber);
                shareIntent.putExtra(PREFIX, activity.getString(R.string.str_share_app_short_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.str_share_app_short_text));
                if (defaultSmsPackageName != null) {
                    shareIntent.setPackage(defaultSmsPackageName);
                    Logger2.logError("DevUtil sendTextMessage() defaultSmsPackageName = " + defaultSmsPackageName);
                }
                activity.startActivity(shareIntent);
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                Logger2.logError("DevUtil sendTextMessage() below KITKAT");
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", phnNumber);
                sendIntent.putExtra(PREFIX, activity.getString(R.string.str_share_app_short_text));
                activity.startActivity(sendIntent);
            }
        } catch (Exception e) {
            Logger2.logException(e);
            Logger2.logInfo("DevUtil unable to open SMS app");
            shareApp(activity);
        }
    }

    public static void showInviteDialog(final Activity activity, String message, final String phnNumber) {
        if (!activity.isFinishing()) {
            Logger2.logInfo("message = " + message);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.not_cliyp_with_invite_custom_alert_view, null);
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setView(dialogView);
            TextView txtMessage = (TextView) dialogView.findViewById(R.id.txt_alert);
            txtMessage.setText(message);
            Button btnInvite = (Button) dialogView.findViewById(R.id.btn_alert_yes);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btn_alert_cancel);
            btnInvite.setText(activity.getResources().getString(R.string.str_invite));
            btnCancel.setText(activity.getResources().getString(R.string.str_cancel));
            FontHelper.setRobotoRegular(btnInvite);
            FontHelper.setRobotoRegular(btnCancel);
            FontHelper.setRobotoRegular(txtMessage);
            TextView txtExtra = (TextView) dialogView.findViewById(R.id.txt_extra);
            FontHelper.setRobotoRegular(txtExtra);
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (phnNumber != null && phnNumber.length() > 5) {
                        composeInviteSms(phnNumber, activity);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    public static Bitmap toCircularBitmap(Bitmap bitmap) {
        int color = 0xff424242;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int roundPx = width > height ? height / 2 : width / 2;
        int right, bottom;
        if (width > height) {
            right = height;
            bottom = height;
        } else {
            right = width;
            bottom = width;
        }

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, right, bottom);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        final float roundPx3 = roundPx;
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx3, roundPx3, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap toRoundedBitmap(Bitmap bitmap, int edgeLength) {
        final int color = 0xff424242;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx2 = edgeLength;

        paint.setAntiAlias(true);
        final float roundPx3 = roundPx2;
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx3, roundPx3, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static Bitmap loadListProfilePicture(Context context, String pictureUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(pictureUri));
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) context.getResources().getDimension(R.dimen.list_profile_pic_width),
                    (int) context.getResources().getDimension(R.dimen.list_profile_pic_width), false);
            bitmap = toRoundedBitmap(bitmap, (int) context.getResources().getDimension(R.dimen.list_profile_pic_width));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap loadNormalProfilePicture(Context context, String pictureUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(pictureUri));
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) context.getResources().getDimension(R.dimen.normal_profile_pic_width),
                    (int) context.getResources().getDimension(R.dimen.normal_profile_pic_width), false);
            bitmap = toRoundedBitmap(bitmap, (int) context.getResources().getDimension(R.dimen.normal_profile_pic_width));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean isCallAppOnTop(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            String currentActivityName = taskInfo.get(0).topActivity.getClassName();
            Logger2.logInfo("topActivity count " + taskInfo.size() + " CURRENT Activity ::" + currentActivityName);
            result = currentActivityName.contains("com.selririx");
        }
        return result;
    }

    public static boolean isSelririxOnTopWithMultipleActivities(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            String currentActivityName = taskInfo.get(0).topActivity.getClassName();
            Logger2.logInfo("topActivity count " + taskInfo.size() + " CURRENT Activity ::" + currentActivityName + " activity count = " + taskInfo.get(0).numActivities + " result = " + (currentActivityName.contains("com.selririx") && taskInfo.get(0).numActivities > 1));
            result = currentActivityName.contains("com.selririx") && taskInfo.get(0).numActivities > 1;
        }
        return result;
    }

    public static boolean isCallActivityNewOnTop(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            String currentActivityName = taskInfo.get(0).topActivity.getClassName();
            Logger2.logInfo("topActivity CURRENT Activity ::" + currentActivityName);
            result = currentActivityName.contains("com.selririx.android.cliyp.CallActivityNew");

        }
        return result;
    }

    public static boolean isMainActivityOnTop(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            String currentActivityName = taskInfo.get(0).topActivity.getClassName();
            Logger2.logInfo("topActivity CURRENT Activity ::" + currentActivityName);
            result = currentActivityName.contains("com.selririx.android.cliyp.MainFragmentActivity");

        }
        return result;
    }

    public static boolean isReconnectActivityOnTop(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            String currentActivityName = taskInfo.get(0).topActivity.getClassName();
            Logger2.logInfo("isReconnectCallActvityOnTop: topActivity CURRENT Activity ::" + currentActivityName);
            result = currentActivityName.contains("com.selririx.android.cliyp.ReconnectCallActivity");

        }
        return result;
    }

    public static boolean isNetworkBlocked(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        boolean isBlocked = false;
        if (netInfo != null) {
            isBlocked = netInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
        }
        Logger2.logInfo("isBlocked = " + isBlocked + " network state = " + ((netInfo != null) ? netInfo.getState() : -1) + " details state = " + ((netInfo != null) ? netInfo.getDetailedState() : -1));
        return isBlocked;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null) {
            isConnected = netInfo.isConnectedOrConnecting();
        }
        Logger2.logInfo("network state = " + ((netInfo != null) ? netInfo.getState() : -1) + " details state = " + ((netInfo != null) ? netInfo.getDetailedState() : -1));
        return isConnected;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isWifiConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null) {
            isWifiConnected = netInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifiConnected;
    }

    /** Whether received media files are downloaded as they arrive: preference "autoDownload", on unless set off. */
    public static boolean isAutoDownloadEnabled(Context context) {
        return context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).getBoolean("autoDownload", true);
    }

    public static boolean hasActiveNetwork(Context context) {
        boolean activeNetwork = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null) {
            activeNetwork = true;
        }
        return activeNetwork;
    }

   public static String normalizePhoneNumber(String phoneNumber) {
        String actualNumber = phoneNumber;
        if (phoneNumber ==null) {
            Logger2.logNotice("FIXME; why here ");
        }
        actualNumber = "+" + actualNumber.replaceFirst("\\+","");
        String formatedUserPhoneNumber = "";
        try {
             Phonenumber.PhoneNumber phNumberProto =
                    phoneNumberUtil.parse(actualNumber, "");

            formatedUserPhoneNumber = phoneNumberUtil.format(
                    phNumberProto,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            Logger2.logNotice("libphone: parsed: actualNumber = " + formatedUserPhoneNumber);
        } catch (NumberParseException e) {
            Logger2.logNotice("libphone: NumberParseException was thrown: " + e.toString());
            formatedUserPhoneNumber = actualNumber;
        }
        return formatedUserPhoneNumber;
    }

    public static String applySpecialCountryRules(String countryCode, String isoCode, String actualNumber) {
        String phoneNumber = actualNumber;
        Logger2.logNotice("SpecialCountries isdCode = " + countryCode + " isoCode = " + isoCode + " phoneNumber = "+ phoneNumber);
        String refNumber = new String(phoneNumber.replaceAll(" ", ""));
        if (countryCode.equals("+52") && isoCode.equalsIgnoreCase("MX")) {
            if (actualNumber.startsWith("1")) {
                phoneNumber = phoneNumber.substring(1);
                Logger2.logNotice("SpecialCountries Mexico phoneNumber = " + phoneNumber);
            }
        } else if (countryCode.equals("+237") && isoCode.equalsIgnoreCase("CM")) {
            if (refNumber.length() == 8) {
                phoneNumber = "6" + actualNumber;
                Logger2.logNotice("SpecialCountries Cameroon phoneNumber = " + phoneNumber);
            }
        } else if (countryCode.equals("+54") && isoCode.equalsIgnoreCase("AR")) {
            //Argentina
            if (refNumber.length() >= 11) {
                if (actualNumber.startsWith("9")) {
                    phoneNumber = actualNumber.substring(1);
                    Logger2.logNotice("SpecialCountries Argentina phoneNumber = " + phoneNumber);
                }
            }
        }
        Logger2.logNotice("SpecialCountries Final Number == " + phoneNumber);
        return phoneNumber;
    }

    public static String buildInternationalPrefixes(String countryISoCode, Context context){
        String[] countryIsdPrefixes = context.getResources().getStringArray(R.array.spl_country_isd_prefixs);
        String personalPrefix = "";
        for (int i = 0; i < countryIsdPrefixes.length; i++) {
            String[] countryCodePrefix = countryIsdPrefixes[i].split(",");
            String lIsocode = countryCodePrefix[1];
            String lInternationlPrefix = countryCodePrefix[countryCodePrefix.length - 1];
            if (countryISoCode.equals(lIsocode)) {
                if (personalPrefix.length() > 0) {
                    personalPrefix += "," + lInternationlPrefix;
                } else {
                    personalPrefix += lInternationlPrefix;
                }
            }
            Logger2.logInfo("DevUtil " + " getInternationalPrefix: isoCode = " + countryISoCode + " lIsocode = " + lIsocode + " lInternationlPrefix = " + lInternationlPrefix);
        }
        if (personalPrefix.length() > 0) {
            personalPrefix += ",";
        }
        personalPrefix += "00";
        Logger2.logInfo("DevUtil " + " International prefix for " + countryISoCode + " is " + personalPrefix);
        return personalPrefix;
    }

   public static String buildDomesticPrefixes(String countryISoCode, Context context){
        String domesticPrefix = "";
        String[] prefixesCountySpecific = context.getResources().getStringArray(R.array.country_std_prefixs);
        for (int i = 0; i < prefixesCountySpecific.length; i++) {
            String[] countryCodePrefix = prefixesCountySpecific[i].split(",");
            String lIsocode = countryCodePrefix[1];
            String lDomesticPrefix = countryCodePrefix[countryCodePrefix.length - 1];
            if (countryISoCode.equals(lIsocode)) {
                if (domesticPrefix.length() > 0) {
                    domesticPrefix += "," + lDomesticPrefix;
                } else {
                    domesticPrefix += lDomesticPrefix;
                }
            }
            Logger2.logInfo("DevUtil " + " getDomesticPrefix: isoCode = " + countryISoCode + " lIsocode = " + lIsocode + " lDomesticPrefix = " + lDomesticPrefix);
        }
        if (domesticPrefix.length() == 0) {
            domesticPrefix = "0";
        }
        Logger2.logInfo("DevUtil Domestic prefix for " + countryISoCode + " is " + domesticPrefix);
        return domesticPrefix;
    }

   public static boolean hasDomesticPrefix(String countryISoCode, Context context){
       boolean isHaveDomesticPrefix = true;
       String[] countruesWithOutSTDPrefixes = context.getResources().getStringArray(R.array.country_no_std_prefixs);
       for (int i = 0; i < countruesWithOutSTDPrefixes.length; i++) {
           String[] countryNameCode = countruesWithOutSTDPrefixes[i].split(",");
           String lIsoCode = countryNameCode[1].toString();
           if (countryISoCode.equals(lIsoCode)) {
               isHaveDomesticPrefix = false;
               Logger2.logInfo("DevUtil No Domestic prefix for " + countryISoCode);
               break;
           }
       }
       if (isHaveDomesticPrefix) {
           Logger2.logInfo("DevUtil Have some Domestic prefix for " + countryISoCode);
       }
       return isHaveDomesticPrefix;
   }

    private static String applySpecialCountryFormat(String phoneNumber) {
        String finalPhoneNumber = phoneNumber;
        if (phoneNumber.startsWith("+52") || phoneNumber.startsWith("+237") || phoneNumber.startsWith("+54")) {
            String countryNMbr = phoneNumber;
            String countryISoCode = "";
            String countryISDCode = "";
            if (phoneNumber.startsWith("+52")) {
                countryNMbr = phoneNumber.substring(3);
                countryISoCode = "MX";
                countryISDCode = "+52";
            } else if (phoneNumber.startsWith("+237")) {
                countryNMbr = phoneNumber.substring(4);
                countryISoCode = "CM";
                countryISDCode = "+237";
            }
            if (phoneNumber.startsWith("+54")) {
                countryNMbr = countryNMbr.substring(3);
                countryISoCode = "AR";
                countryISDCode = "+54";
            }
            if (!countryNMbr.equals(phoneNumber)) {
                String specialCountryNumber = applySpecialCountryRules(countryISDCode,
                        countryISoCode, countryNMbr);
                finalPhoneNumber = countryISDCode + specialCountryNumber;
            }
            Logger2.logInfo("checkIsSpecialCountryFormats: final " + " phoneNumber = " + finalPhoneNumber);
        }
        return finalPhoneNumber;
    }

    public static String addCountryCode(String phoneNumber, String countryISDCode, String[] domesticPrefixes, String[] intPrefixes){
        String phoneNumberToSend = phoneNumber;
        boolean includeCountryCode = false;
        if (!phoneNumberToSend.startsWith("+")) {
            boolean isMatchCheckRequired = true;
            if (intPrefixes.length > 0) {
                for (int i = 0; i < intPrefixes.length; i++) {
                    if (phoneNumberToSend.startsWith(intPrefixes[i])) {
                        isMatchCheckRequired = false;
                        phoneNumberToSend = phoneNumberToSend.replaceFirst(intPrefixes[i], "+");
                        break;
                    }
                }
            }
            if (isMatchCheckRequired) {
                if (domesticPrefixes.length > 0) {
                    for (int i = 0; i < domesticPrefixes.length; i++) {
                        if (phoneNumberToSend.startsWith(domesticPrefixes[i])) {
                            isMatchCheckRequired = false;
                            if (domesticPrefixes[i].equals("0")) {
                                phoneNumberToSend = phoneNumberToSend.replaceFirst("0+", countryISDCode);
                            } else {
                                phoneNumberToSend = phoneNumberToSend.replaceFirst(domesticPrefixes[i], countryISDCode);
                            }
                            break;
                        }
                    }
                }
            }
            if (isMatchCheckRequired) {
                includeCountryCode = true;
            }
            if (includeCountryCode) {
                phoneNumberToSend = countryISDCode + phoneNumberToSend;
            }
        }
        phoneNumberToSend = applySpecialCountryFormat(phoneNumberToSend);
        Logger2.logInfo("addCountryCodeForNumber: returning " + " phoneNumber = " + phoneNumberToSend);
        return  phoneNumberToSend;
    }

    // Prepends the user's country code, using the stored domestic and international prefixes.
    public static String prependCountryCode(String phoneNumber, Context context) {
        String phoneNumberToSend = phoneNumber;
        boolean haveDomesticPrefix;
        String domesticPref = "";
        String intPref = "";
        String[] domesticPrfixes;
        String[] intPrefixes;
        String countryCode;
        SharedPreferences prefs = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        countryCode = prefs.getString("country_code", "+91");
        String countryISoCode = prefs.getString("countryISOCode", "IN");
        if (!phoneNumberToSend.startsWith("+")) {
            haveDomesticPrefix = prefs.getBoolean("isHaveDomesticPrefix", true);
            if (haveDomesticPrefix) {
                domesticPref = prefs.getString("userDomesticPrefix", "0");
            }
            intPref = prefs.getString("userInternationalPrefix", "00");
            Logger2.logInfo("addCountryCodeForNumber: haveDomesticPrefix = " + haveDomesticPrefix);
            Logger2.logInfo("addCountryCodeForNumber: domesticPrefix = " + domesticPref);
            Logger2.logInfo("addCountryCodeForNumber: internationalPrefix = " + intPref);
            domesticPrfixes = domesticPref.split(",");
            intPrefixes = intPref.split(",");
            phoneNumberToSend = addCountryCode(phoneNumberToSend, countryCode, domesticPrfixes, intPrefixes);
        } else {
            phoneNumberToSend = applySpecialCountryFormat(phoneNumberToSend);
        }
        Logger2.logInfo("addCountryCodeForNumberExt: returning phoneNumber = " + phoneNumberToSend);
        return phoneNumberToSend;
    }

    public static void shareApp(Activity activity) {
        if (activity == null) {
            Logger2.logInfo("DevUtil looks like fragment is not added skipping");
            return;
        }
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        PackageManager pm = activity.getPackageManager();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            Logger2.logError("DevUtil shareEx Have package");
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(resInfo.activityInfo.parentActivityName);
                if (packageName.contains("sliq") ||
                        packageName.contains("wifi") ||
                        packageName.contains("bluetooth") ||
                        packageName.contains("nfc") ||
                        packageName.contains("connect") ||
                        packageName.contains("memo") ||
                        packageName.contains("translate") ||
                        packageName.contains("gps") ||
                        packageName.contains("file") ||
                        packageName.contains("File") ||
                        packageName.contains("drive") ||
                        packageName.contains("office") ||
                        packageName.contains("docs") ||
                        packageName.contains("dropbox") ||
                        packageName.contains("beam") ||
                        packageName.contains("keep") ||
                        packageName.contains("pop")
                        ) {
                    Logger2.logError("DevUtil shareEx IGNORE Package packageName = " + packageName);
                    continue;
                } else {
                    Logger2.logError("DevUtil shareEx Package packageName = " + packageName);
                }
                if (packageName.contains("sms") ||
                        packageName.contains("mms") ||
                        packageName.contains("talk") ||
                        packageName.contains("messaging") ||
                        packageName.contains("twitter") ||
                        packageName.contains("com.facebook.orca")) {
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.str_share_app_short_text));
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.str_share_app_long_text));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.str_share_app_long_text));
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.str_share_app_subject));
                }
                targetShareIntents.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon));
            }

            if (!targetShareIntents.isEmpty()) {
                Logger2.logError("DevUtil shareEx Have Intent");
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), activity.getString(R.string.str_share_app_invite));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            } else {
                Logger2.logError("DevUtil shareEx nothing");
            }

        }
    }

    public static String getDensityAssetUrl(Context context) {
        String emoticonUrlBase = "https://assets.example/notes";
        String emoticonUrl = emoticonUrlBase;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                //ldpi. 120 dpi.
                emoticonUrl += "_ldpi.zip";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                //mdpi. 160 dpi
                emoticonUrl += "_mdpi.zip";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                //hdpi. 240 dpi.
                emoticonUrl += "_hdpi.zip";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                //xhdpi. 320 dpi
                emoticonUrl += "_xhdpi.zip";
                break;
            case DisplayMetrics.DENSITY_XHIGH * 3 / 2:
                //xxhdpi 480 dpi
                emoticonUrl += "_xxhdpi.zip";
                break;
            case DisplayMetrics.DENSITY_XHIGH * 2:
                //xxxhdpi 640 dpi
                emoticonUrl += "_xxxhdpi.zip";
                break;
            default:
                //hdpi. 240 dpi.
                emoticonUrl += "_hdpi.zip";
                break;
        }
        Logger2.logInfo("Emoticon url is " + emoticonUrl);

        return emoticonUrl;
    }

    public static float getBatteryLevel(Context context) {
        float batteryPct = 50;
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level != -1 && scale != -1) {
            batteryPct = level / (float) scale * 100;
            Logger2.logInfo("DevUtil getBatteryLevel: " + "BateryLavel = " + batteryPct);
        }


        return batteryPct;
    }
   public static boolean isIndianMobileNumber(Phonenumber.PhoneNumber phoneNumber) {
        boolean isIndianNumberValid = false;
        int countryCode = phoneNumber.getCountryCode();
        long actualMbrNmbrPart = phoneNumber.getNationalNumber();
        String actualMblNumberStr = Long.toString(actualMbrNmbrPart);
        if(actualMblNumberStr.length()>=4) {
            String initialNumberPart = actualMblNumberStr.substring(0, 4);
            long initialNoLong = Long.parseLong(initialNumberPart);
            Logger2.logNotice("EnterPhoneNumberActivity" + " Code = " + countryCode + "  No = " + actualMbrNmbrPart + "  initial four chars = " + initialNumberPart);
            if (countryCode == indiaCallingCode) {
                if ((initialNoLong >= validPrefixRange1[0] &&
                        initialNoLong <= validPrefixRange1[1])) {
                    isIndianNumberValid = true;
                } else if ((initialNoLong >= validPrefixRange2[0] &&
                        initialNoLong <= validPrefixRange2[1])) {
                    isIndianNumberValid = true;
                } else if ((initialNoLong >= validPrefixRange3[0] &&
                        initialNoLong <= validPrefixRange3[1])) {
                    isIndianNumberValid = true;
                } else if ((initialNoLong >= validPrefixRange4[0] &&
                        initialNoLong <= validPrefixRange4[1])) {
                    isIndianNumberValid = true;
                } else if ((initialNoLong >= validPrefixRange5[0] &&
                        initialNoLong <= validPrefixRange5[1])) {
                    isIndianNumberValid = true;
                } else if ((initialNoLong >= validPrefixRange6[0] &&
                        initialNoLong <= validPrefixRange6[1])) {
                    isIndianNumberValid = true;
                } else if ((initialNoLong >= validPrefixRange7[0] &&
                        initialNoLong <= validPrefixRange7[1])) {
                    isIndianNumberValid = true;
                } else if ((initialNoLong >= validPrefixRange8[0] &&
                        initialNoLong <= validPrefixRange8[1])) {
                    isIndianNumberValid = true;
                }

            }
        }
        return isIndianNumberValid;
    }

    public static int mapExceptionToErrorCode(Exception e) {
        int errorCode = -999;
        if (e instanceof SocketException) {
            errorCode = -988;
        } else if (e instanceof SocketTimeoutException) {
            errorCode = -985;
        } else if (e instanceof ConnectionClosedException) {
            errorCode = -994;
        } else if (e instanceof ConnectTimeoutException) {
            errorCode = -995;
        } else if (e instanceof SSLException) {
            errorCode = -993;
        } else if (e instanceof KeyStoreException) {
            errorCode = -992;
        } else if (e instanceof NoSuchAlgorithmException) {
            errorCode = -991;
        } else if (e instanceof UnrecoverableKeyException) {
            errorCode = -987;
        } else if (e instanceof CertificateException) {
            errorCode = -990;
        } else if (e instanceof UnknownHostException) {
            errorCode = -986;
        } else if (e instanceof IOException) {
            errorCode = -989;
        }
        return errorCode;
    }

    public static int getErrorMessageResId(int mCBErrorCode) {
        int resId = R.string.str_socket_error;
        switch (mCBErrorCode) {

            case -989:
                resId = R.string.str_io_error;
                break;

            case -995:
                resId = R.string.str_connection_timeout_error;
                break;

            case -993:
                resId = R.string.str_ssl_error;
                break;

            case -994:
                resId = R.string.str_connection_closed_error;
                break;

            case -992:
                resId = R.string.str_key_store_error;
                break;

            case -991:
                resId = R.string.str_invalid_param_error;
                break;

            case -990:
                resId = R.string.str_certificate_error;
                break;

            case -987:
                resId = R.string.str_unrecoverable_key_error;
                break;

            case -999:
                resId = R.string.failed_due_to_internet_conn;
                break;
            case -988:
                resId = R.string.str_socket_error;
                break;
            case -986:
                resId = R.string.str_socket_error;
                break;
            case -985:
                resId = R.string.str_socket_error;
                break;
            default:
                resId = R.string.failed_due_to_internet_conn;
                break;
        }
        return resId;
    }

    //true means update should be displayed to user
    // false means no need to show any update popup
    public static boolean isUpdateAvailable(Context context) {
        String appVersionName, serverVersionName;
        appVersionName = serverVersionName = null;
        int appVerCode = 0;
        boolean isUpdateAvailable = false;
        PackageInfo appPackageInfo;
        try {
            appPackageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = appPackageInfo.versionName;
            appVerCode = appPackageInfo.versionCode;
            Logger2.logNotice("UpdateApplication" + " ------------- App version = " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences updatePrefs = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        serverVersionName = updatePrefs.getString("appUpdateVersion", null);

        if (appVersionName != null && serverVersionName != null) {
            if (appVersionName.equals(serverVersionName)) {
                //No Update
                isUpdateAvailable = false;
            } else {
                String appver = "A." + appVersionName;
                Logger2.logNotice("UpdateApplication" + " ---- appver = " + appver + " ServerVer = " + serverVersionName + " version code = " + appVerCode);
                String appVerArray[] = appver.split("\\.");
                String serverVerArray[] = serverVersionName.split("\\.");
                Logger2.logNotice("UpdateApplication" + " 1 = " + appVerArray[0] + " 2 = " + appVerArray[1] + " 3 = " + appVerArray[2] + " 4 =" + appVerArray[3]);
                Logger2.logNotice("UpdateApplication" + " 1 = " + serverVerArray[0] + " 2 = " + serverVerArray[1] + " 3 = " + serverVerArray[2] + " 4 = " + appVerArray[3]);
                if (Integer.parseInt(serverVerArray[1]) > Integer.parseInt(appVerArray[1])) {
                    isUpdateAvailable = true;
                } else if (Integer.parseInt(serverVerArray[1]) == Integer.parseInt(appVerArray[1])
                        && Integer.parseInt(serverVerArray[2]) > Integer.parseInt(appVerArray[2])) {
                    isUpdateAvailable = true;
                } else if (Integer.parseInt(serverVerArray[1]) == Integer.parseInt(appVerArray[1])
                        && Integer.parseInt(serverVerArray[2]) == Integer.parseInt(appVerArray[2])
                        && Integer.parseInt(serverVerArray[3]) > appVerCode) {
                    isUpdateAvailable = true;
                }
            }
        }
        return isUpdateAvailable;
    }

    public static void showUpdateDialog(final Activity activity){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;

        PackageInfo appPackageInfo;
        String appVersionName, serverVersionName;
        appVersionName =  serverVersionName = null;
        try {
            appPackageInfo =
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersionName = appPackageInfo.versionName;
            Logger2.logNotice("UpdateApplication" + " ------------- App version = " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences updatePrefs =  activity.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        serverVersionName= updatePrefs.getString("appUpdateVersion", null);
        String message;
        String updateMessage = updatePrefs.getString("appUpdateMessage","");
        String timeMillies = updatePrefs.getString("appUpdateTs", "-1");
        String updateType = updatePrefs.getString("appUpdateType", " ");
        if (updateType.equalsIgnoreCase("update")) {

            final ContextThemeWrapper ctw = new ContextThemeWrapper(activity,android.R.style.Theme_Holo_Light_Dialog);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            if(updateDialogRef!=null) {
                if (updateDialogRef.get() != null) {
                    //Notice is already visible
                } else {
                    String updateVersion = serverVersionName.substring(2);
                    message = String.format(activity.getResources().getString(R.string.str_please_update_msg), updateVersion);
                    builder.setTitle(String.format(activity.getResources().getString(R.string.str_please_update_app)));
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                activity.startActivity(goToMarket);
                            } catch (Exception e) {
                                Logger2.logInfo("failed to open rate view" + e.getStackTrace());
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.str_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateDialogRef.get().dismiss();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Logger2.logNotice("Oncancel dismiss");
                            updateDialogRef.clear();

                        }

                    });

                    updateDialogRef = new WeakReference<AlertDialog>(builder.show());

                }

            }else{
                String updateVersion = serverVersionName.substring(2);
                message = String.format(activity.getResources().getString(R.string.str_please_update_msg), updateVersion);
                builder.setTitle(String.format(activity.getResources().getString(R.string.str_please_update_app)));

                builder.setMessage(message);
                builder.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                        try{
                            activity.startActivity(goToMarket);
                        } catch (Exception e) {
                            Logger2.logInfo("failed to open rate view" + e.getStackTrace());
                        }
                    }
                });
                builder.setNegativeButton(R.string.str_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialogRef.get().dismiss();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Logger2.logNotice("Oncancel dismiss");
                        updateDialogRef.clear();

                    }

                });

                updateDialogRef = new WeakReference<AlertDialog>(builder.show());

            }
        } else if (updateType.equalsIgnoreCase("force")) {

            final ContextThemeWrapper ctw = new ContextThemeWrapper(activity,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            if(updateDialogRef!=null) {
                if (updateDialogRef.get() != null) {
                    //Notice is already visible
                } else {
                    String updateVersion = serverVersionName.substring(2);
                    long timeMilliesLong = Long.valueOf(timeMillies);
                    String updatedAt = DateFormat.getDateInstance().format(new Date(timeMilliesLong));
                    message = String.format(activity.getResources().getString(R.string.str_force_update_msg),
                            updateVersion, updatedAt, updateVersion);
                    builder.setTitle(String.format(activity.getResources().getString(R.string.str_force_update_app)));

                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                            try{
                                activity.startActivity(goToMarket);
                            } catch (Exception e) {
                                Logger2.logInfo("failed to open rate view" + e.getStackTrace());
                            }
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateDialogRef.get().dismiss();
                            activity.finish();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    });
                    if (Build.VERSION.SDK_INT > 16) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                updateDialogRef.clear();

                            }

                        });


                    }

                    updateDialogRef = new WeakReference<AlertDialog>(builder.show());

                }

            }else {
                String updateVersion = serverVersionName.substring(2);
                long timeMilliesLong = Long.valueOf(timeMillies);
                String updatedAt = DateFormat.getDateInstance().format(new Date(timeMilliesLong));
                message = String.format(activity.getResources().getString(R.string.str_force_update_msg),
                        updateVersion, updatedAt, updateVersion);
                builder.setTitle(String.format(activity.getResources().getString(R.string.str_force_update_app)));

                builder.setMessage(message);
                builder.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goToMarket =  new Intent(Intent.ACTION_VIEW,uri);
                        try{
                            activity.startActivity(goToMarket);
                        } catch (Exception e) {
                            Logger2.logInfo("failed to open rate view" + e.getStackTrace());
                        }
                        activity.finish();
                    }
                });
                builder.setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialogRef.get().dismiss();
                        activity.finish();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
                if(Build.VERSION.SDK_INT>16) {
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            updateDialogRef.clear();

                        }

                    });


                }

                updateDialogRef = new WeakReference<AlertDialog>(builder.show());

            }
        } else {
            Logger2.logNotice("FIXME --- Invalid Update type = " + updateType);
        }
    }

    public static Bitmap decodeBitmap(byte[] imageBytes) {
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            Logger2.logNotice("UploadProfileToS3" + "  return from here ");

        } else {
            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                Logger2.logNotice("UploadProfileToS3" + " source channel  = " + source + " Destination Channel = " + destination);
                if (destination != null && source != null) {
                    long totalByteTransferred = destination.transferFrom(source, 0, source.size());
                    Logger2.logNotice("UploadProfileToS3" + " copied bytes = " + totalByteTransferred);
                }
            } finally {
                try {
                    if (source != null) {
                        source.close();
                    }
                } finally {
                    if (destination != null) {
                        destination.close();
                    }
                }
            }

        }
    }

    public static String getInitials(String name) {
        String text = name;
        int textLenghth = 0;
        if (name != null && !name.equals("")) {
            textLenghth = name.length();
            Logger2.logInfo("getFirstCharecters: name = " + name + " length = " + name.length());
        }
        if (name == null) {
            return "#";
        }
        String escapedValue = org.apache.commons.lang3.StringEscapeUtils.escapeJava(name);
        if (escapedValue.startsWith("\\u")) {
            if (textLenghth >= 2) {
                text = "" + name.substring(0, 2);
                Logger2.logInfo("fdsfsfsd : text = " + text);
            }
        } else {
            name = name.replaceAll("[^\\u0000-\\uFFFF]", "").trim().replaceAll(" +", " ");
            String stringArray[] = name.split(" ");
            if (name.equals("") || name.equals(" ")) {
                text = "#";
            } else {
                if (stringArray.length > 1 && stringArray[0].length() > 0 && stringArray[1].length() > 0) {
                    text = "";
                    text = text + stringArray[0].charAt(0) + "" + stringArray[1].charAt(0);
                } else {
                    text = "";
                    text = text + stringArray[0].charAt(0);
                }
            }
        }

        Logger2.logInfo("getFirstCharecters: text = " + text);
        return text.toUpperCase();
    }

    public static void loadMyProfilePicture(Context context, ImageView listProfilePicIV) {
        ContactKey key = new ContactKey("123456789012345678", ServerConfig.xmppHost);
        Listing myContactDetails = XMPPClient.getInstanse().friendsDataBase.getContactById(key);
        if (myContactDetails == null) {
            Logger2.logNotice("MyDetails is NULL");
            return;
        }
        byte[] contactPic = myContactDetails.getStatusPhoto();
        Bitmap bm = BitmapFactory.decodeByteArray(contactPic, 0, contactPic.length);
        Logger2.logInfo(" WhyStatus MyDetails are not  NULLLLL");
        Bitmap circularQueryBag = null;
        if (bm != null) {
            Logger2.logInfo(" WhyStatus BM IS proper");
            circularQueryBag = toCircularBitmap(bm);
            bm = circularQueryBag;
            Bitmap scaledProfileImageBm = Bitmap.createScaledBitmap(bm, (int) context.getResources().getDimension(R.dimen.list_profile_pic_width),
                    (int) context.getResources().getDimension(R.dimen.list_profile_pic_width), false);
            scaledProfileImageBm = toRoundedBitmap(scaledProfileImageBm, (int) context.getResources().getDimension(R.dimen.list_profile_pic_width));
            listProfilePicIV.setImageBitmap(scaledProfileImageBm);
        }
    }

    public static void initPicasso(Context context) {
        if (!picassoInitialized) {
            Logger2.logNotice("PICASSOCRASH ---- No Picasso instance Yet");
            Picasso.setSingletonInstance(
                    new Picasso.Builder(context).listener(
                            new Picasso.Listener() {
                                @Override
                                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                                    exception.printStackTrace();
                                    Log.d("imageloader : ", "onImageLoadFailed : uri : " + uri);
                                }
                            }
                    ).downloader(new S3Downloader(context,
                            new AmazonS3Client(new BasicAWSCredentials(XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey())),
                            XMPPClient.getInstanse().xmppGetProfileBucketName())).build()
            );
            picassoInitialized = true;
        } else {
            Logger2.logNotice("PICASSOCRASH ----Picasso Already initialized");
        }
    }
}
