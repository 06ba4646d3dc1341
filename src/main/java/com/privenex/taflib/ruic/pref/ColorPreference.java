/*
 * Preference that stores an int color in the preferences and shows it as the background of an
 * image view in its row layout. setColor persists the value and calls notifyChanged so the row is
 * bound again; onBindView then reads getColor and paints the icon with it.
 */
package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Shows a integer value by a background color view.
 * 
 */
public class ColorPreference extends Preference {
  public static String TAG = ColorPreference.class.getSimpleName();
	/**
	 * Returned by getColor while nothing has been persisted for this key yet.
	 */
	private static int DEFAULT_COLOR = Color.BLACK;
	
  public ColorPreference(Context context) {
    super(context);
    init();
  }

  public ColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    init();
  }

  public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  private void init(){
    setLayoutResource(R.layout.ruic_preference_color);
  }

  public void setColor(int color) {
     persistInt(color);
     notifyChanged();
  }
  
  public int getColor() {
  	return getPersistedInt(DEFAULT_COLOR);
  }
  
  @Override
  protected void onBindView(View view)
  {
      super.onBindView(view);
      // The layout set in init must contain a view with id color_icon that is an ImageView,
      // otherwise this cast or the next call fails.
      ImageView imageView = (ImageView) view.findViewById(R.id.color_icon);    
      imageView.setBackgroundColor(getColor());
      
      LogHelper.log(TAG, "onCreateView");
  }
  
  @Override   
  protected View onCreateView(ViewGroup parent) {
    LogHelper.log(TAG, "onCreateView");
  	View v = super.onCreateView(parent);
    return v;
  }
  
 
}
