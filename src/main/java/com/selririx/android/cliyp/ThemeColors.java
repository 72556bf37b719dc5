/*
 * Holds app-wide constants: four ten-shade colour palettes parsed from hex strings, the palette in
 * use, the SMS content URI for this API level, and a launch-activity key.
 */
package com.selririx.android.cliyp;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

public final class ThemeColors {
	public static String launchActivityKey = "LAUNCH_ACTIVITY_NAME";
	/**
	 * Telephony.Sms exists from KitKat onward; older versions use the literal content URI.
	 */
	public static final Uri smsUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
			Telephony.Sms.CONTENT_URI : Uri.parse("content://sms");
	/**
	 * In all four palettes below, shade1 is the lightest and shade10 the darkest.
	 */
	public static final class ColorPalette {
		public int shade1,shade2,shade3,shade4,shade5,shade6, shade7, shade8, shade9, shade10;

		public ColorPalette(String h1,
				String h2,
				String h3,
				String h4,
				String h5,
				String h6, 
				String h7, 
				String h8, 
				String h9, 
				String h10){
			// Color.parseColor throws IllegalArgumentException on a malformed string. The palettes
			// are built in static initializers, so such an error would stop ThemeColors from
			// loading.
			shade1 = Color.parseColor(h1);
			shade2 = Color.parseColor(h2);
			shade3 = Color.parseColor(h3);
			shade4 = Color.parseColor(h4);
			shade5 = Color.parseColor(h5);
			shade6 = Color.parseColor(h6);
			shade7 = Color.parseColor(h7);
			shade8 = Color.parseColor(h8);
			shade9 = Color.parseColor(h9);
			shade10 = Color.parseColor(h10);
		}
	}

	public static final ColorPalette blueTheme = new ColorPalette(
			"#D9F5FC", 
			"#B9E9F9",
			"#9DDFF9", 
			"#82D1F9",
			"#67BEF4",
			"#51A7E9",
			"#3491D6",
			"#227CBF",
			"#0E6DAD",
			"#095589");

	public static final ColorPalette yellowTheme = new ColorPalette(
			"#FFFCD7",
			"#FFFBAE", 
			"#F7FC76", 
			"#F9E638", 
			"#FFD522", 
			"#FCC410", 
			"#FFB600", 
			"#F7A500", 
			"#E89400", 
			"#D88500");

	public static final ColorPalette greenTheme = new ColorPalette(
						"#DBFCD0", 
				 		"#C1F9AF", 
						"#A1F789", 
						"#86F26C",
						"#72DC59", 
						"#62C94B", 
						"#4CAF38", 
						"#369128", 
						"#2A841A", 
						"#1F770C");
	public static final ColorPalette pinkTheme = new ColorPalette(
			 			"#FFDCE7", 
						"#FFC7D8", 
						"#FFAEC3", 
						"#FF8DA0", 
						"#FC7585", 
						"#FF5C6B", 
						"#FF485E", 
						"#F23051", 
						"#C4164C", 
						"#AA0943");

	/**
	 * Not final, so it can be switched to another palette; it starts as blueTheme.
	 */
	public static ColorPalette currentTheme = blueTheme;
}
