/*
 * A translucent selection rectangle that the user drags around inside a RelativeLayout parent and
 * resizes with four edge handles. Its whole look is painted into an off-screen bitmap whenever the
 * size or frame color changes, and onDraw only copies that bitmap, with mDrawMutex guarding the
 * bitmap between the two. DragOnTouchListener reads the package-visible drag fields and calls back
 * into moveView and updateGridColor. The ResizingHandler objects in mHandlers both hit-test
 * touches and draw their ovals. The selected area can be read back in window coordinates or parent
 * layout coordinates.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.ArrayList;

public class RectSelectorView extends View {
	private Paint mMainPaint;
	private Paint mBgPaint;
	private Paint mRectPaint;
	

    /**
     * Set on a press outside the handles and cleared on release by DragOnTouchListener; moves drag
     * the view only while it is set.
     */
    volatile boolean mIsMoving = false;
    int mStartMovingX;
    int mStartMovingY;
    /**
     * Margin of 25 dp, in pixels, that getAugmentedRect adds on every side.
     */
    int mTouchPadding;
    
    public String TAG = RectSelectorView.class.getSimpleName();    
    
    
    // handlers used for resizing the view
	 ArrayList mHandlers;
	 
	 /**
	  * Handle side length in pixels: 50 at construction, then 15 times mRectStrokeWidth once
	  * initSizes runs.
	  */
	 int mHandlerLength;
	 
	 private DragOnTouchListener mDragOnTouchListener;
	 
	 int mRectStrokeWidth;
	 /**
	  * Current frame color, switched between mNormalGridColor and mActiveGridColor by
	  * updateGridColor.
	  */
	 int mGridColor;
	 int mBgColor;
	 int mNormalGridColor;
	 int mActiveGridColor;
	 

	private Bitmap background;
	private Canvas mBackgroundCanvas;
	 int mWidth;
	 int mHeight;
	private Object mDrawMutex=new Object();
	
	
	private Context mContext;
	 
	public RectSelectorView(Context context) {
	    super(context);
	    mContext=context;
	    init();
	}
	
	public RectSelectorView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext=context;
	    init();
	}
	
	public RectSelectorView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mContext=context;
	    init();
	}
	
	void init(){
		 mMainPaint = new Paint();
		 mBgPaint = new Paint();
	     mRectPaint = new Paint();
		 mBackgroundCanvas = new Canvas(); 
		 
		 // Colors must be loaded before the handlers are built, as each one takes mGridColor.
		 loadDefaults();
		
        this.setFocusable(true);
        setClickable(true);
        mTouchPadding = (int) (25 * DisplayHelper.getDensity(mContext)) ;
        
        
        mHandlerLength = 50;
        mHandlers = new ArrayList();
        // Built before the view has a size, so their bounds come from a zero width and height
        // until initSizes calls updateSideLength.
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_TOP, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_RIGHT, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_BOTTOM, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_LEFT, mHandlerLength, mGridColor));
       
        initView();
        // Runs after the handlers exist because it recolors them, giving them the active color.
        initGraphicTools();
	}
	
	
	private void loadDefaults(){
		mBgColor = Color.parseColor("#44000000");
		mNormalGridColor =  Color.parseColor("#33ffffff");
		mActiveGridColor =  Color.parseColor("#ffffff");
		mGridColor = mNormalGridColor;
	}

    void initView(){
    	mDragOnTouchListener = new DragOnTouchListener(this);
    	setOnTouchListener(mDragOnTouchListener);
    }
	
    
	/**
	 * The color setters below only store values; call setup afterwards so the paints and the
	 * cached bitmap pick them up.
	 */
	public void setup(){
		initGraphicTools();
		updateGridColor(mNormalGridColor);
	}

	public void setBgColor(int color){
		mBgColor = color;
	}
	
	public void setSelectorColor(int color){
		mNormalGridColor = color;
	}
	
	public void setSelectorActiveColor(int color){
		mActiveGridColor = color;
	}

	/**
	 * Change view position. Moving offset is reset
	 * 
	 * @param x
	 * @param y
	 */
	public void setPosition(int x, int y) {
		// Clearing the drag offset makes moveView place the view's top-left at x, y, still clamped
		// inside the parent.
		mStartMovingX = 0;
		mStartMovingY = 0;
		moveView(x, y);
	}


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Point getPosition(){
    	Point point = new Point();
    	// getX and getY include the translation set by moveView and the handlers, unlike getLeft
    	// and getTop.
    	point.x = (int) getX();
    	point.y = (int) getY();
	    return point;
	}
    
	
	
    public Rect getSelectedArea(){
    	return getAbsRect();
    }
    
	public Rect getSelected(){
		// Layout bounds in the parent, which leave out the translation that setX and setY apply,
		// so they do not follow drags.
		return new Rect(getLeft(),getTop(),
				getRight(), getBottom());
	}
	
	public Rect getRect(){
		return new Rect(getLeft(),getTop(),
				getRight(), getBottom());
	}
	
	public Rect getAbsRect(){
		Point pos = ViewHelper.getLocationInWindow(this);
		
		// Window position plus current size, so this follows drags and resizes.
		return new Rect(pos.x,pos.y, pos.x + getWidth(), pos.y + getHeight());
	}
	
    public Rect getAugmentedRect(){
    	Rect rect = getAbsRect();
    	// Example: an absolute rect of (100,100,200,200) with padding 50 gives (50,50,250,250).
    	return new Rect(rect.left - mTouchPadding, rect.top - mTouchPadding,
    			rect.right + mTouchPadding, rect.bottom + mTouchPadding);
    }
 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw background
		drawBackground(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Order matters: the bitmap needs mWidth and mHeight from initSizes, and regenerating
		// needs the bitmap.
		initSizes();
		initBackground();
		regenerateBackground();
		invalidate();
	}
	
	final void updateGridColor(int newColor){
		mGridColor = newColor;
		
		mRectPaint.setColor(mGridColor);
		// onDraw only copies the cached bitmap, so it must be repainted for the new color to show.
		regenerateBackground();
		invalidate();
	}

	private void drawBackground(Canvas canvas) {
		if (background != null && !background.isRecycled()) {
			synchronized (mDrawMutex) {
				canvas.drawBitmap(background, 0, 0, mMainPaint);
			}
		}
		else{
			LogHelper.log(TAG, "Background not created");
		}
	}

	private void initGraphicTools() {
		
		// setup graphic tools
		mBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setDither(true);
		mBgPaint.setStyle(Paint.Style.FILL);
		mBgPaint.setColor(mBgColor);

		mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mRectPaint.setDither(true);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setColor(mGridColor);
		
		
		for(ResizingHandler handler:(ArrayList<ResizingHandler>)mHandlers)
			handler.updateColor(mActiveGridColor);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void moveView(int x, int y) {
		RelativeLayout parent = (RelativeLayout)getParent();
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();
		
        
		// Subtracting the drag offset keeps the grabbed point under the finger; setPosition zeroes
		// it for exact placement.
		int finalX =  Math.round(x - mStartMovingX);
		int finalY =  Math.round(y - mStartMovingY);
		
		if (finalX < 0) {
			finalX = 0;
		}

		// The right and bottom clamps run after the left and top ones, so a view larger than its
		// parent ends up at a negative position. Example: parent 1000 wide, view 300 wide, finalX
		// 800 becomes 700.
		if (finalX + getWidth() >= parentWidth) {
			finalX = parentWidth - getWidth();
		}

		if (finalY < 0) {
			finalY = 0;
		}

		if (finalY + getHeight() >= parentHeight) {
			finalY = parentHeight - getHeight();
		}
		
    	setX(finalX);
    	setY(finalY);
	}

	private void initSizes(){
		LogHelper.log("initSizes");
		
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();

		// Stroke width is the display density truncated to an int, e.g. 2 at density 2.0, giving
		// 30-pixel handles.
		mRectStrokeWidth = (int)DisplayHelper.getDensity(mContext);
		mHandlerLength = 15 * mRectStrokeWidth;
		for(ResizingHandler handler:(ArrayList<ResizingHandler>)mHandlers)
			handler.updateSideLength(mHandlerLength);

		invalidate();
	}

	private void initBackground() {
		
		// The old bitmap is recycled first; with a zero dimension none is made, and
		// regenerateBackground then skips drawing.
		ViewHelper.recycleBitmap(background);
		if (mWidth == 0 || mHeight == 0) {
			return;
		}
		background = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mBackgroundCanvas = new Canvas(background);	
	}
	
	private void regenerateBackground() {
		// A zero size leaves no bitmap to draw into.
		if (background == null || background.isRecycled())
			return;
		synchronized (mDrawMutex) {
			// CLEAR resets the bitmap to full transparency so the translucent background color
			// does not build up across repaints.
			mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawBase(mBackgroundCanvas);
		}
	}

	private void drawBase(Canvas canvas) {
		canvas.drawColor(mBgColor);
		// Inset so the frame line runs through the handles: with a 30-pixel handle and stroke 2, h
		// is 15 + 1 = 16.
		int h = mHandlerLength/2 + mRectStrokeWidth/2 ;
		mRectPaint.setStrokeWidth(mRectStrokeWidth);		
		canvas.drawRect(h, h, mWidth - h, mHeight - h , mRectPaint);

		for(ResizingHandler handler:(ArrayList<ResizingHandler>)mHandlers){
			// Handles are drawn after the frame so they sit on top of it.
			handler.draw(canvas);
		}
	}


}
