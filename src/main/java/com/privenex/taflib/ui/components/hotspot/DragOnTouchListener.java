/*
 * Routes each touch on a RectSelectorView either to its resize handles or to dragging the whole
 * view. The handles in the view's mHandlers list see the event first, and the first one that
 * claims it ends the scan; such events only switch the frame between its active and normal colors.
 * Otherwise ACTION_DOWN records where the finger sits inside the view, each ACTION_MOVE calls
 * moveView while mIsMoving is set, and ACTION_UP clears it.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class DragOnTouchListener implements View.OnTouchListener {
		/**
		 * Holds the view weakly; once it has been collected, onTouch does nothing and returns
		 * false.
		 */
		WeakReference outerPtr;
		
		public DragOnTouchListener(RectSelectorView outer){
			outerPtr = new WeakReference(outer);
		}
		
        @Override
        public boolean onTouch(View view, MotionEvent event) {
        	RectSelectorView outer = (RectSelectorView)outerPtr.get();
        	if(outer == null)
        		return false;
        	
        	 int x = (int)event.getRawX();
        	 int y = (int)event.getRawY();
        	 
        	 boolean resizing = false;
		     for(ResizingHandler handler:(ArrayList<ResizingHandler>)outer.mHandlers){
		    	 if(handler.processTouchEvent(event)){
		    		 resizing = true;
		    		 break;
		    	 }
		     }
		     if(!resizing){
		         if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		 RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) 
        				 outer.getLayoutParams();
        		 
        		 
	             Point location = ViewHelper.getLocationInWindow(outer);
	             
	             // Offset from the view's window position to the finger, kept so moveView keeps
	             // that same point under the finger; e.g. a touch at raw x 340 on a view at window
	             // x 300 stores 40.
	             outer.mStartMovingX = x - location.x;
	             outer.mStartMovingY = y - location.y;
	             
	             outer.mIsMoving = true;
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
            	outer.mIsMoving = false;
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE)
            {            	
                if (outer.mIsMoving)
                	outer.moveView(x,y);
            }	    	
	     }
		     else{
		    	 if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    		 LogHelper.log("ACTION_DOWN");
		    		 outer.updateGridColor(outer.mActiveGridColor);
		    	 }
		    	 else if (event.getAction() == MotionEvent.ACTION_UP ||
		    			 event.getAction() == MotionEvent.ACTION_CANCEL
		    			 ) {
			    	 LogHelper.log("ACTION_UP or mNormalGridColor");
			    	 outer.updateGridColor(outer.mNormalGridColor);
		    	 }
		     }
			// Returning false lets the view's own touch handling run as well.
			return false;
			
        }
 }
