/*
 * Keeps five app-wide typefaces that loadFonts fills from the app assets, and the setter methods
 * apply them to views. loadFonts must run first, because until then every setter passes null. Each
 * face except OpenSans Regular falls back to OpenSans Regular when its asset fails to load, so a
 * Roboto failure shows OpenSans instead.
 */
package com.selririx.android.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public final class FontHelper {
    
    private static Typeface openSansRegular = null ;
    private static Typeface openSansBold = null;
    private static Typeface openSansLight = null;
    private static Typeface robotoRegular = null;
    private static Typeface robotoBold = null;

    /**
     * OpenSans Regular must load first because every fallback copies it. It has no try, so if it
     * throws, the exception propagates and none of the other fields are set.
     */
    public static void loadFonts(AssetManager assets) {
        openSansRegular = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf");

        try {
            openSansBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf");
        }catch(Exception e) {
            e.printStackTrace();
            // After a fallback the two fields refer to the same Typeface object.
            openSansBold = openSansRegular;
        }

        try {
            openSansLight = Typeface.createFromAsset(assets, "OpenSans-Light.ttf");
        }catch(Exception e) {
            e.printStackTrace();
            openSansLight = openSansRegular;
        }

        try {
            robotoRegular =Typeface.createFromAsset(assets,"Roboto-Regular.ttf");
        }catch(Exception e) {
            e.printStackTrace();
            robotoRegular = openSansRegular;
        }

        try {
            robotoBold = Typeface.createFromAsset(assets,"Roboto-Bold.ttf");
        }catch(Exception e) {
            e.printStackTrace();
            robotoBold = openSansRegular;
        }
    }

    public static void setOpenSansRegular(final TextView tv) {
        tv.setTypeface(openSansRegular);
    }

    public static void setOpenSansBold(final TextView tv) {
        tv.setTypeface(openSansBold);
    }

    public static void setOpenSansLight(final TextView tv) {
        tv.setTypeface(openSansLight);
    }

    public static void setOpenSansRegular(final Button tv) {
        tv.setTypeface(openSansRegular);
    }

    public static void setOpenSansBold(final Button tv) {
        tv.setTypeface(openSansBold);
    }

    public static void setOpenSansLight(final Button tv) {
        tv.setTypeface(openSansLight);
    }

    public static void setRobotoRegular(final TextView tv) {
        tv.setTypeface(robotoRegular);
    }

    public static void setRobotoBold(final TextView tv) {
        tv.setTypeface(robotoBold);
    }

    /**
     * Only the Roboto regular face has a Button overload; a Button still takes the bold face
     * through the TextView overload.
     */
    public static void setRobotoRegular(final Button tv) {
        tv.setTypeface(robotoRegular);
    }


 }
