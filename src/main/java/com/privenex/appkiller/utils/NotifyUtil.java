/*
 * Decides whether notifications should use a dark theme by drawing the platform's status bar item
 * background into a bitmap and averaging the lightness of its pixels. useDarkThemeNotification
 * compares that mean with a threshold and keeps an API-level default when measuring throws.
 */
package com.privenex.appkiller.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.privenex.taflib.helpers.LogHelper;

public class NotifyUtil {
	
	public static String TAG = NotifyUtil.class.getSimpleName();
	/**
	 * Returns true when the measured mean lightness is 125 or below, out of 0..255. If measuring
	 * throws, the result falls back to true only below Lollipop.
	 */
	public static boolean useDarkThemeNotification(Context context){
		boolean useDarkTheme = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
		try {
			useDarkTheme = getStatusBarBackgroundLightValue(context) <= 125 ? true : false;
		}catch (Exception e){
			LogHelper.logx(e);
		}
		return useDarkTheme;
	}
	
	public static int getStatusBarBackgroundLightValue(Context context){
		int minValue = 0;
		int maxValue = 255;
		Drawable draw = context.getResources().getDrawable(android.R.drawable.status_bar_item_background);
		// Intrinsic sizes can be -1 for drawables without a fixed size, so clamping to 1 keeps
		// createBitmap valid and the later divisor above zero.
		int height = Math.max(1,draw.getIntrinsicHeight());
		int width = Math.max(1,draw.getIntrinsicWidth());
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(image);
		draw.setBounds(0, 0, width, height);  
		draw.draw(canvas);  
		
		long totalValue = 0;
		
		for (int x = 0; x<=width-1; x++){
			for (int y=0; y<=height-1; y++){
				
	        	int rgb = image.getPixel(x, y);
	        	
	        	int r = (rgb >> 16) & 0xFF;
	        	int g = (rgb >> 8) & 0xFF;
	        	int b = rgb & 0xFF;
	        	
	        	
	        	int maxValuePixel = Math.max(r,  Math.max(g, b));
	        	int minValuePixel = Math.min(r,  Math.min(g, b));
	        	
	        	// HSL-style lightness, the midpoint of the strongest and weakest channel, with
	        	// alpha ignored: r=200, g=100, b=50 gives (200+50)/2 = 125.
	        	int pixelValue = (maxValuePixel + minValuePixel)/2;
	        	
	        	totalValue+=pixelValue;
	        	
			}
		}
		
		image.recycle();
		// Integer division truncates the mean, so 125.9 becomes 125 and still counts as dark.
		long meanValue = totalValue /(width*height);
		
		meanValue = Math.min(maxValue, Math.max(meanValue,minValue));
		
		return (int) meanValue;
	}
}
