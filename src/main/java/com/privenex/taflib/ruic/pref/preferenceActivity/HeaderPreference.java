/*
 * Preference whose only behavior is to swap in the header row layout, for both the attribute-based
 * constructors it offers; it persists nothing and adds no logic of its own.
 */
package com.privenex.taflib.ruic.pref.preferenceActivity;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.privenex.taflib.R;

public class HeaderPreference extends Preference {

  public HeaderPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    init();
  }

  public HeaderPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  private void init(){
    setLayoutResource(R.layout.ruic_preference_header);
  }

}
