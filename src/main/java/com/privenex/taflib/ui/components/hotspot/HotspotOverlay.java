/*
 * Shows a hotspot as a system overlay window through WindowManager, in one of two modes. In
 * display mode, the window is exactly the hotspot's size. It is clamped onto the screen and left
 * unfocusable. A transparent child reports touch down (with a short vibration), touch up and click
 * to listeners. In edit mode, the window fills the screen and shows a RectSelectorView. A tap that
 * both starts and ends outside the selector reports the selector's position and size, then closes
 * the overlay. start stores the geometry and posts show to the UI thread. show adds the window and
 * arms a one-shot layout callback, onViewLoaded, which sizes and places the children once the
 * window has been laid out. mIsVisible guards adding and removing the window.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

public  class HotspotOverlay extends RelativeLayout {

    public static String TAG = HotspotOverlay.class.getSimpleName();
    private View mHotspot;
    protected Context mContext;

    /**
     * Added with addUnique and iterated as HotspotListener by each notify method.
     */
    protected WeakArrayList mListeners ;

    private WindowManager mWinManager;
    private WindowManager.LayoutParams   mOverlayLayoutParams;

    private boolean mIsVisible = false;
    private boolean mIsAreaPointerMoving = false;
    private RectSelectorView mRectSelector;

    private Point mHotspotPosition;
    private Dimension mHotspotSize;
    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT=1;

    private int mMode;
    private Handler mUiHandler;
    /**
     * Set in show before the window is added and cleared in hide.
     */
    private boolean mIsStarted=false;


    /**
     * Builds a separate overlay for the given context. The receiver instance plays no part.
     */
    public  HotspotOverlay ni(Context context){
        return new HotspotOverlay(context);
    }

    public HotspotOverlay(Context context ) {

        super(context);

        mContext = context;
        mUiHandler = new Handler();


        initWinManager();

        initView();


        mListeners = new WeakArrayList();
    }

    void initWinManager(){
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE places the window above ordinary apps and requires the overlay permission.
        // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner.
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        mWinManager = (WindowManager) mContext.getSystemService("window");

    }

    /**
     * Called from the constructor and from reload. Each call replaces mHotspotPosition and
     * mHotspotSize with zeroed objects, so geometry must be supplied again through start
     * afterwards.
     */
    void initView(){

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
        // Focusable in touch mode so the back key can reach onKeyDown in edit mode, where the
        // window is focusable.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        mHotspot = new View(mContext);
        // Placeholder 100x100 sizes. onViewLoaded resizes the active child to the stored hotspot
        // size.
        RelativeLayout.LayoutParams hotspotParams = new RelativeLayout.LayoutParams(100, 100);

        mHotspot.setBackgroundColor(Color.TRANSPARENT);
        mHotspot.setFocusable(true);
        mHotspot.setClickable(true);
        addView(mHotspot, hotspotParams);


        mRectSelector = new RectSelectorView(mContext);
        RelativeLayout.LayoutParams selectorParams = new RelativeLayout.LayoutParams(100, 100);
        addView(mRectSelector, selectorParams);


        mRectSelector.setBgColor(ResHelper.getResColor(mContext,  R.color.hotspot_bc));
        mRectSelector.setSelectorColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_normalColor));
        mRectSelector.setSelectorActiveColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_ActiveColor));
        // The colors are set before setup.
        mRectSelector.setup();


        mHotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHotspotClickedListeners();
            }
        });
        mHotspot.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state, so touch-up is reported only after a touch-down this view
            // actually saw.
            boolean  isTouchDown = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ( event.getAction() == MotionEvent.ACTION_DOWN){
                    isTouchDown = true;

                    // A 20 ms vibration as touch feedback. This needs the VIBRATE permission.
                    Vibrator v1 = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    v1.vibrate(20);

                    notifyHotspotTouchDownListeners();

                }
                else if (   event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL){

                    if (isTouchDown){
                        notifyHotspotTouchUpListeners();

                    }
                    isTouchDown = false;

                }
                // Returning false lets the view's own click handling run, which triggers the click
                // listener above.
                return false;
            }
        });

        mHotspotPosition = new Point();
        mHotspotSize = new Dimension();

    }


    /**
     * updateViewLayout requires the view to be attached to the window manager, hence the
     * mIsVisible check. The current screen orientation is written into the window params to pin
     * it.
     */
    public void lockOrientation() {
        if (mIsVisible) {
            int currentRotation = DisplayHelper.getScreenOrientation(mContext);
            mOverlayLayoutParams.screenOrientation = currentRotation;
            mWinManager.updateViewLayout(this, mOverlayLayoutParams);
        }
    }

    /**
     * Posts to the handler created on the constructor's thread, which is normally the UI thread.
     */
    public void lockOrientationOnUi() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                lockOrientation();
            }
        });
    }


    public  synchronized void unlockOrientation(){
        if (mIsVisible) {
            mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mWinManager.updateViewLayout(this, mOverlayLayoutParams);
        }
    }
    public void unlockOrientationOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                unlockOrientation();
            }
        });
    }

    public void reload(){

        removeAllViews();
        initView();
    }
    /**
     * Geometry is stored on every call, but a visible overlay is rebuilt only when the mode
     * changes. Example: start(MODE_EDIT, ...) while showing MODE_DISPLAY first removes the window
     * synchronously through end. It then posts a new show. A repeat call with the same mode leaves
     * the window as it is.
     */
    public synchronized void start(int mode, int posX, int posY, int width, int height){
        mHotspotPosition.x = posX;
        mHotspotPosition.y = posY;
        mHotspotSize.width = width;
        mHotspotSize.height = height;

        if (!mIsVisible) {
            mMode = mode;
            showOnUi();
        }
        else if (mode != mMode){
            mMode = mode;
            end();
            showOnUi();
        }
    }

    public synchronized  void end(){
        if (mIsVisible) {
            hide();
        }
    }

    public synchronized  boolean isStarted(){
        return mIsStarted;
    }

    /**
     * Used to test whether a touch fell inside the hotspot. In edit mode this is the selector's
     * augmented rect. In display mode it is the hotspot child's bounds at its location in the
     * window.
     */
    private Rect getHotspotRect(){
        Rect rect;
        if (mMode == MODE_EDIT) {
            rect =  mRectSelector.getAugmentedRect();
        }
        else {
            Point p = ViewHelper.getLocationInWindow(mHotspot);
            rect = new Rect(p.x, p.y, p.x + mHotspot.getWidth(),p.y + mHotspot.getHeight());
        }
        return rect;
    }

    private Point getHotspotPosition(){
        return  new Point(mRectSelector.getPosition());
    }
    /**
     * Reads the size from the selector's layout params rather than its measured size.
     */
    private Size getHotspotSize() {
        Size size = new Size();

        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams)mRectSelector.getLayoutParams();
        size.width = rel.width;
        size.height = rel.height;

        return size;
    }

    public void addListener(HotspotListener l) {
        mListeners.addUnique(l);
    }

    public  void removeListener(HotspotListener l) {
        mListeners.remove(l);
    }

    protected void notifyHotspotChangedListeners(Point pos, Size size) {
        for (HotspotListener l : (Iterable<HotspotListener>) mListeners) {
            l.onHotspotChanged(pos, size);
        }
    }

    protected void notifyHotspotClickedListeners() {
        for (HotspotListener l : (Iterable<HotspotListener>) mListeners) {
            l.onClick();
        }
    }

    protected void notifyHotspotTouchUpListeners() {
        for (HotspotListener l : (Iterable<HotspotListener>) mListeners) {
            l.onTouchUp();
        }
    }
    protected void notifyHotspotTouchDownListeners() {
        for (HotspotListener l : (Iterable<HotspotListener>) mListeners) {
            l.onTouchDown();
        }
    }

    /**
     * Runs once, after the first layout pass that follows adding the window. In display mode the
     * window itself sits at the hotspot position, so only the child's size is set. In edit mode
     * the window fills the screen, so the selector is also moved to the stored position.
     */
    final
    void onViewLoaded(){
        LogHelper.log(TAG, "onViewLoaded");

        if (mMode == MODE_DISPLAY){
            LogHelper.log("Hotspot visible");
            mHotspot.setVisibility(VISIBLE);
            mRectSelector.setVisibility(GONE);

            ViewHelper.resizeView(mHotspot, mHotspotSize.width, mHotspotSize.height);

        }
        else if (mMode == MODE_EDIT){
            mRectSelector.setVisibility(VISIBLE);
            mHotspot.setVisibility(GONE);


            mRectSelector.setPosition(mHotspotPosition.x, mHotspotPosition.y);
            ViewHelper.resizeView(mRectSelector, mHotspotSize.width, mHotspotSize.height);
        }



    }

    private void onViewUnloaded(){
        LogHelper.log(TAG, "onViewUnloaded");
    }

    /**
     * Window add and remove calls are routed to the UI thread.
     */
    public void showOnUi(){
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    synchronized public void show() {

        if (!mIsVisible)
        {
            mIsStarted = true;
            // The listener removes itself before running, so onViewLoaded fires once per show even
            // though global layout repeats.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewHelper.removeOnGlobalLayoutListener(HotspotOverlay.this, this);
                    onViewLoaded();
                }
            });

            if (mMode == MODE_DISPLAY){
                Size screenSize = DisplayHelper.getScreenSize(mContext);

                LogHelper.log("MODE_DISPLAY mHotspotPosition x:"+mHotspotPosition.x +" , y:"+mHotspotPosition.y);

                mOverlayLayoutParams.width = mHotspotSize.width;
                mOverlayLayoutParams.height = mHotspotSize.height;

                mOverlayLayoutParams.x = mHotspotPosition.x;
                mOverlayLayoutParams.y = mHotspotPosition.y;

                // Clamping keeps the window on screen. Example: on a screen 1080 wide with width
                // 200, x=950 gives 950+200 ≥ 1080, so x becomes 880. x=-30 becomes 0.
                if ( mOverlayLayoutParams.y < 0){
                    mOverlayLayoutParams.y = 0;
                }
                else if ( (mOverlayLayoutParams.y + mHotspotSize.height) >= screenSize.height){
                    mOverlayLayoutParams.y = screenSize.height - mHotspotSize.height;
                }


                if ( mOverlayLayoutParams.x < 0){
                    mOverlayLayoutParams.x = 0;
                }
                else if ( (mOverlayLayoutParams.x + mHotspotSize.width) >= screenSize.width){
                    mOverlayLayoutParams.x = screenSize.width - mHotspotSize.width;
                }

                LogHelper.log("MODE_DISPLAY x:"+mOverlayLayoutParams.x +" , y:"+mOverlayLayoutParams.y);
                LogHelper.log("MODE_DISPLAY w:"+mHotspotSize.width +" , w:"+mHotspotSize.height);

                // NOT_TOUCH_MODAL lets touches outside this small window reach the apps beneath
                // it. NOT_FOCUSABLE keeps key input with the underlying app.
                mOverlayLayoutParams.flags =
                         WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;



            }
            else if (mMode == MODE_EDIT){
                mOverlayLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mOverlayLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                mOverlayLayoutParams.x = 0;
                mOverlayLayoutParams.y = 0;

                // Without NOT_FOCUSABLE the full-screen edit window takes key focus, so the back
                // key can close it.
                mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


            }

            // mIsVisible is set only after addView returns, so a failed add leaves the overlay
            // marked hidden.
            mWinManager.addView(this, mOverlayLayoutParams);

            mIsVisible = true;
        }
    }

    synchronized public void hide() {
        if (mIsVisible)
        {
            mWinManager.removeView(this);
            mIsVisible = false;
            mIsStarted = false;
        }
    }


    /**
     * Set only when a touch-down lands outside the hotspot rect. onTouchUp requires both the down
     * and the up to be outside before it commits the edit. Every up resets the flag.
     */
    private boolean mIsDownTouched = false;
    void onTouchDown(int x, int y){
        if (!getHotspotRect().contains(x, y)){
            mIsDownTouched = true;
        }
    }

    void onTouchUp(int x, int y){
        if (mIsDownTouched && !getHotspotRect().contains(x, y)){
            notifyHotspotChangedListeners(getHotspotPosition(), getHotspotSize());
            end();
        }
        mIsDownTouched = false;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewUnloaded();
    }

    /**
     * Only down and up are handled, and move events are ignored. The coordinates are relative to
     * this overlay view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        switch (action){
            case MotionEvent.ACTION_UP:
                onTouchUp(x, y);

                break;
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);

                break;
        }
        return false;
    }

    /**
     * The back key closes a visible overlay, and default key handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mIsVisible ) {
            end();

        }

        return super.onKeyDown(keyCode, event);
    }

        /**
         * Every callback has an empty body, so a subclass overrides only the events it needs.
         */
        public static class HotspotListener {
        public void onHotspotChanged(Point position, Size size) {}
        public void  onClick(){}

        public void onTouchDown() {

        }

        public void onTouchUp() {

        }
    }
}
