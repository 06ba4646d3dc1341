/*
 * Models one oval grab handle centered on an edge of a target view, which both draws itself and
 * turns drags on it into position and size changes of that view. Its bounds come from the target's
 * current width and height and are recomputed whenever the side length changes. processTouchEvent
 * claims an event when it lands inside those bounds or while a drag it started is still active.
 * During that drag each ACTION_MOVE applies the raw distance moved since the previous event. Top
 * and left handles shift the view's position and pass the opposite change to its size.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.privenex.taflib.helpers.ViewHelper;

class ResizingHandler   {
     /**
      * Edge codes compared by measure and processTouchEvent to pick the bounds and the resize
      * direction.
      */
     public static int POSITION_TOP = 0;
     public static int POSITION_RIGHT = 1;
     public static int POSITION_BOTTOM = 2;
     public static int POSITION_LEFT = 3;
    
     private int mPosition;
     private View mTargetView;
     private RectF mBounds;
     private int mSideLength;
     /**
      * Set by a press inside the bounds and cleared by ACTION_UP or ACTION_CANCEL; while set, the
      * handle claims events even outside its bounds.
      */
     private boolean mIsTouchDown;
     private Point mDownLocalePos;
     private Point mDownAbsPos;
     int mBgColor;
     
     private Paint mHandlerPaint;
     /**
      * Minimum size passed to ViewHelper.updateViewSize; it is the side length given at
      * construction and updateSideLength leaves it unchanged.
      */
     private int mTargetMinSize;
     
     
     public ResizingHandler(View targetView, int position, int centerSize, int color){
    	 
         mTargetView = targetView;
         mPosition = position;
         mSideLength = centerSize;
         
         mBgColor = color;
         mTargetMinSize = centerSize;
         setup();
     }
     
     public void updateSideLength(int newValue){
         mSideLength = newValue;
         measure();
     }
     
     public void updateColor(int newColor){
         mBgColor =  newColor;
         mHandlerPaint.setColor(mBgColor);
     }
     
     public void setup(){
         mDownLocalePos = new Point();
         mDownAbsPos = new Point();
         
         measure();
         mHandlerPaint = new Paint();
         mHandlerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
         mHandlerPaint.setDither(true);
         mHandlerPaint.setStyle(Paint.Style.FILL);
         mHandlerPaint.setColor(mBgColor);
     }
     
     public void draw(Canvas canvas){
    	 canvas.drawOval(mBounds,mHandlerPaint);
     }

     @TargetApi(Build.VERSION_CODES.HONEYCOMB)
     public boolean processTouchEvent(MotionEvent event){
         
         boolean result = false;
         int x = (int)event.getX();
         int y = (int)event.getY();
         int ax = (int)event.getRawX();
         int ay = (int)event.getRawY();
     
         // x and y here are relative to the view receiving the event, which is the target view
         // when used through DragOnTouchListener.
         if(mBounds.contains(x,y) || mIsTouchDown){
        	 Point location = ViewHelper.getLocationInWindow(mTargetView);
	             
        	 x = ax - location.x;
        	 y = ay - location.y;
    		 
     
		     if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	 mDownLocalePos.x = x;
		    	 mDownLocalePos.y = y;
		    	 mDownAbsPos.x = ax;
		    	 mDownAbsPos.y = ay;
		    	 mIsTouchDown = true;
		     }
		     else if(event.getAction() == MotionEvent.ACTION_UP)
		     {
		         mIsTouchDown = false;
		     }
		     else if(event.getAction() == MotionEvent.ACTION_MOVE)
		     {
		    	 
		         if(mIsTouchDown){
		             // Delta since the last handled event, not since the press, because the stored
		             // position is updated below; e.g. raw y going 500, 490, 485 yields -10 then
		             // -5.
		             int deltaX = ax -mDownAbsPos.x;
		             int deltaY = ay -mDownAbsPos.y;
		             
		             if(mPosition == ResizingHandler.POSITION_TOP){
		                 // Example: dragging the top handle up 10 pixels moves the view up 10 and
		                 // passes a height change of +10.
		                 mTargetView.setY(mTargetView.getY() + deltaY);
		                 ViewHelper.updateViewSize(mTargetView, 0, - deltaY, mTargetMinSize);
		             }
		             else if(mPosition == ResizingHandler.POSITION_RIGHT){
		            	 ViewHelper.updateViewSize(mTargetView, deltaX, 0, mTargetMinSize);
		             }
		             else if(mPosition == ResizingHandler.POSITION_BOTTOM){
		            	 ViewHelper.updateViewSize(mTargetView, 0, deltaY, mTargetMinSize);
		             }
		             else if(mPosition == ResizingHandler.POSITION_LEFT){
		                 mTargetView.setX(mTargetView.getX() + deltaX);
		                 ViewHelper.updateViewSize(mTargetView, - deltaX, 0, mTargetMinSize);
		             }
		             
		             mDownAbsPos.x = ax;
		             mDownAbsPos.y = ay;
		         }
		     }
		     else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		     {
		         mIsTouchDown = false;
		     }
		     // Every claimed event counts as handled, which stops DragOnTouchListener from
		     // treating it as a view drag.
		     result = true;
		 }
		 return result;
     }
     
     private void measure(){
         int w = mTargetView.getWidth();
         int h = mTargetView.getHeight();
         
         
         // Example: a 300x200 view with side 30 gives le 135, ri 165, to 85, bo 115, so the top
         // handle spans (135,0,165,30).
         int le = w / 2 -  mSideLength/2;
         int ri = w / 2 +   mSideLength/2;
         int to = h / 2 -   mSideLength/2;
         int bo = h / 2 + mSideLength/2;
         
         if(mPosition == POSITION_TOP){
             mBounds = new RectF(le,0,ri, mSideLength);
         }
         else if(mPosition == POSITION_RIGHT){
             mBounds = new RectF(w -   mSideLength,to, w, bo);
         }
         else if(mPosition == POSITION_BOTTOM){
             mBounds = new RectF(le, h -   mSideLength, ri, h);
         }
         else if(mPosition == POSITION_LEFT){
             mBounds = new RectF(0,to,  mSideLength, bo);
         }
     }

	private void resize(){
		
	}

}
