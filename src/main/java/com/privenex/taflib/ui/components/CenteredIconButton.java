/*
 * Compound button that inflates a layout with an icon and a caption into itself, then copies the
 * supported XML attributes from its styleable onto those child views.
 */
package com.privenex.taflib.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Custom button with an icon centered with the text in it.
 */
public class CenteredIconButton  extends LinearLayout
	 {
	
	public static String TAG = CenteredIconButton.class.getSimpleName();
    private ImageView mIconView;
    private TextView mCaptionView;
    private LinearLayout mContainerLayout;
	
	public CenteredIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.taf_centered_icon_button, this, true);
        

        mIconView = (ImageView) findViewById(R.id.ivIcon);
        mCaptionView = (TextView) findViewById(R.id.tvCaption);
        mContainerLayout = (LinearLayout) findViewById(R.id.llContainer);

        
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE );
        TypedArray a=getContext().obtainStyledAttributes(attrs,
                R.styleable.CenteredIconButton);

	    // Only attributes actually set in XML are visited, so unset ones keep the layout's
	    // defaults.
	    final int N =  a.getIndexCount();
	    for (int i = 0; i < N; ++i)
	    {
	        int attr = a.getIndex(i);
	        if (attr == R.styleable.CenteredIconButton_android_background)
	   		{
	        	// handled by xml
	   		}
	   		else if (attr == R.styleable.CenteredIconButton_android_drawable)
	   		{
	   			mIconView.setImageDrawable(a.getDrawable(attr));
	   		}
	   		else if (attr == R.styleable.CenteredIconButton_android_textColor)
	   		{
	   			mCaptionView.setTextColor(a.getColor(attr, Color.BLACK));
	   		}
	   		else if (attr == R.styleable.CenteredIconButton_android_textSize)
	   		{
	   			// getDimension() returns pixels, so the unit is set to PX to avoid scaling the
	   			// value a second time.
	   			mCaptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(attr, ResHelper.getResDimension(getContext(), R.dimen.taf_button_text_size)));
	   		}
	   		else if (attr == R.styleable.CenteredIconButton_android_text)
	   		{
	   			mCaptionView.setText(a.getString(attr));
	   		}

	  	    
	    }
	    // Returns the TypedArray to the framework; it must not be used after this.
	    a.recycle();

        
    }

	
}
