/*
 * Text view whose content can hold line breaks, simple HTML and {{name}} tokens that become inline
 * images from drawable resources. setRichText() stores the raw text and waits for the first
 * pre-draw pass, when the view has a measured width, before parseContent() converts it. Registered
 * callbacks run after each parse. Callbacks are held weakly, so a caller must keep its own
 * reference to a Runnable for it to run.
 */
package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextView extends TextView
{
	 private static String TAG = RichTextView.class.getSimpleName();
	 
	 private Context mContext;
	 
	 private WeakArrayList mOnParseFinishedCallbacks;

	    public RichTextView( Context context)
	    {
	        super( context);

	        mContext = context.getApplicationContext();
	        init();
	    }

	    public RichTextView( Context context, AttributeSet attrs)
	    {
	        super( context, attrs);

	        mContext = context.getApplicationContext();
	        init();
	    }
	    
	 
	 private void init()
	 {
		 mOnParseFinishedCallbacks = new WeakArrayList();
	 }
	 
	 
	 public void setRichText (String content)
	 {
		 setText(content);


	    	// Held weakly so the pending pre-draw listener alone does not keep the view reachable.
	    	final WeakReference viewRef = new WeakReference(this);

		  getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		  		        @Override
		  		         public boolean onPreDraw() {
		  		        	RichTextView tv = (RichTextView) viewRef.get();
		  		        	if (tv != null)
		  		        	{
		  		        		try {
		  		        			tv.parseContent();
		  		        		}
		  		        		catch (Exception e)
		  		        		{
		  		        			LogHelper.logx(e);
		  		        		}
		  		        		// Removed after the first pass so the content is parsed only once
		  		        		// per setRichText() call; a failed parse is logged and not
		  		        		// retried.
		  		        		tv.getViewTreeObserver().removeOnPreDrawListener(this);
		  		        	}
		  		        	return true;
		  		         }
		  		       });		  		
		  
	 }
	 
	 
	 public void parseContent()
	 {
		 String t = getText().toString();
		 // Newlines become <br> first because Html.fromHtml() would otherwise treat them as plain
		 // whitespace.
		 t = t.replaceAll("(\\n)", "<br>");
		 setText(t);
		 setText(Html.fromHtml(getText().toString()));
		 
		 SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
		  	  // {{name}} is replaced by the drawable resource with that name
		  	  Pattern p = Pattern.compile("\\{\\{([^{]+)\\}\\}");
		  	  // Matches against the same text the builder copies, so match offsets are valid span
		  	  // positions.
		  	  Matcher m = p.matcher(getText().toString());
		  	Drawable d;
		  	  int resId;
		  	  ImageSpan image;
		  	  while(m.find()) {
		  	      int start=m.start();
		  	      int end=m.end();
		  	      
		  	      resId = getImgResIdFromName(m.group(1));
		  	      
		  	        d = ResHelper.getResDrawable(getContext(), resId);
		  	        // width limited to 6/7 of the view width, keeping the aspect ratio
		  	        float ratio = (float)d.getIntrinsicHeight()/(float)d.getIntrinsicWidth();
		  	        // Width cap in whole pixels: a 700 px wide view gives 600; a 900x450 drawable
		  	        // is then drawn at 600x300, while a 300x150 one keeps its own size.
		  	        int w = (int)(6f * (float)getMeasuredWidth()/(float)7);
		  	        
		  	        if (d.getIntrinsicWidth() < w)
		  	        	w = d.getIntrinsicWidth();
		  	        
		  	        d.setBounds(0, 0, w, (int)(w*ratio));
		  	        image = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		  	      	// The span covers the whole {{name}} token, which stays in the text but is
		  	      	// drawn as the image.
		  	      	ssb.setSpan(image, start, end, 0);
		  	      
		  	  }
		  	setText(ssb, BufferType.SPANNABLE);
		  	
		  	callOnParseFinishedCallbacks();
		 
	 }
	 
	 
	  private int getImgResIdFromName(String imgName)
	  {
		  // Returns 0 when resources are unavailable or no drawable has that name.
		  int resId = 0;
		  Resources resources = mContext.getResources();
		  if (resources!= null)
		      resId = resources.getIdentifier(imgName, "drawable", mContext.getPackageName());
		  
		  return resId;
	  }
	  
	  public void addOnParseFinishedCallback(Runnable callback)
	  {
		  mOnParseFinishedCallbacks.addUnique(callback);
	  }
	  
	  
	  public void removeOnParseFinishedCallback(Runnable callback)
	  {
		  mOnParseFinishedCallbacks.remove(callback);
	  }

	  public void callOnParseFinishedCallbacks()
	  {
		    Iterator iter = mOnParseFinishedCallbacks.iterator();
		  
		  while (iter.hasNext()) {
			   Runnable currCallback = (Runnable)iter.next();
		    	
			   currCallback.run();
		    }
		  
	  }
	 
}
