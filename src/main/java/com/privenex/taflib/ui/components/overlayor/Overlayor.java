/*
 * Runs a floating system-overlay window through WindowManager: a content view is added at a given
 * position, can be dragged by registered handle views, and is swapped for a left or right pinned
 * view when dragged past a screen edge or when pin() is called. show() must run first; it also
 * adds an invisible 1x1 helper window whose configuration callback re-reads the screen size and
 * re-aligns a pinned view. The touch listeners hold the Overlayor weakly and feed raw touch
 * coordinates into onDrag and dragTo, which clamp the window to the raw screen bounds and can
 * trigger pin(). A dismiss target (CancelOverlay) can appear during drags and raises onRemove when
 * a touch ends over it. Every listener notification except onPreHide is posted to the main looper.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Allows better management of system overlay with some advanced features.
 * **/
public class Overlayor {

    private static String TAG = Overlayor.class.getSimpleName();
    /**
     * Side codes for pin(int); any other value clears both pinned flags without swapping or moving
     * a view.
     */
    static  int  PIN_LEFT = 0;
    static  int  PIN_RIGHT = 1;
    protected Context mContext;

    /**
     * Shown whenever the overlay is visible and not pinned; show() throws if this is still null.
     */
    ViewGroup mContentView;
    View mRightPinnedView;
    View mLeftPinnedView;
    /**
     * The single view currently attached to the window manager: the content view, one of the
     * pinned views, or null while hidden. setCurrentView is the only place that changes it.
     */
    View mCurrentView;
    /**
     * One instance shared by both pinned views; it turns release gestures into unpin or
     * side-switch calls.
     */
    private UnpinTouchListener mUnpinToucnListener;

    WeakArrayList mOverlayorListeners;
    private volatile boolean mIsDragging =false;

    DragOnTouchListener mDragOnTouchListener;
    private WindowManager mWinManager;
    /**
     * Bound to the main looper, so posted listener callbacks run on the UI thread whichever thread
     * called the notifier.
     */
    private Handler mUiHandler;
    /**
     * setCurrentView adds every view with this one params object; show() rewrites its flags, size
     * and x/y each time.
     */
    private WindowManager.LayoutParams mOverlayLayoutParams;
    /**
     * A field copy taken in initWinManager, so the changes show() makes to mOverlayLayoutParams do
     * not reach the helper window.
     */
    private WindowManager.LayoutParams mHelperOverlayLayoutParams;

    View.OnTouchListener mPinnedViewTouchListener;
    private ConfigChangeView mConfigChangeView;

    boolean mEnableFocus;

    private boolean mEnableFullscreen;
    private boolean mEnableRemoveOverlay;
    private boolean mEnableRightPinning;
    private boolean mEnableLeftPinning;
    private volatile boolean mIsVisible = false;

    /**
     * pin(int) clears both flags before setting one and resetParams clears both, so at most one is
     * true.
     */
    boolean mIsRightPinned;
    boolean mIsLeftPinned;
    /**
     * Raw screen size in pixels used for every clamp and pin threshold; refreshed only in init and
     * onScreenRotation.
     */
    int mScreenRawWidth;
    int mScreenRawHeight;
    /**
     * Offset between the finger and the window's top-left corner, set on ACTION_DOWN and
     * subtracted in dragTo so the window does not jump under the finger; moveTo, pin and unpin
     * zero it so coordinates are taken as absolute.
     */
    int mStartDraggingX;
    int mStartDraggingY;


    /**
     * Fraction of the current view's width that must pass beyond an edge before dragTo pins; the
     * default 0.1 on a 200 px view means 20 px.
     */
    float mRightPinSensitivity;
    float mLeftPinSensitivity;
    /**
     * Set by dragTo while pinned, when the target y is greater than the target x.
     */
    boolean mIsPinViewMoved;

    private List mDragHandles;
    /**
     * Dismiss target shown on touch-down when enabled; processRemoveOverlay drives its hover
     * state.
     */
    private CancelOverlay mRemoveOverlay;

    /**
     * Builds the helpers and window params only; nothing is attached to the window manager until
     * show().
     */
    public Overlayor(Context context) {
        mContext = context;
        init();
        initWinManager();
    }

    /**
     * TYPE_PHONE overlay with LEFT|TOP gravity, so x and y are pixel offsets from the screen's
     * top-left. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it,
     * and FLAG_NOT_FOCUSABLE keeps key input away from it.
     */
    void initWinManager(){
        // window manager params
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        mHelperOverlayLayoutParams = new WindowManager.LayoutParams();
        mHelperOverlayLayoutParams.copyFrom(mOverlayLayoutParams);
    }

    /**
     * mEnableLeftPinning is not set here, so it keeps its default of false until
     * enableLeftPinning(true) is called.
     */
    private void init(){
        mIsVisible = false;
        mEnableRightPinning = false;
        mIsLeftPinned = false;
        mIsRightPinned = false;
        mOverlayorListeners = new WeakArrayList();
        mUnpinToucnListener = new UnpinTouchListener(this);
        mDragOnTouchListener = new DragOnTouchListener(this);
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext);
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);

        mLeftPinSensitivity=0.1f;
        mRightPinSensitivity=0.1f;


        mIsPinViewMoved = false;
        mDragHandles = new ArrayList();
        mEnableFullscreen = false;
        mEnableRemoveOverlay = false;
        mEnableFocus = false;
        // Created once and reused; show() adds it to the window manager and hide() removes it.
        mConfigChangeView = new ConfigChangeView(mContext, this);
        mRemoveOverlay = new CancelOverlay(mContext);

        mUiHandler =new Handler(Looper.getMainLooper());
    }
    /* setters and getters */
    public void enableFocus(boolean enable){
        mEnableFocus = enable;
    }

    public synchronized boolean isVisible(){
        return mIsVisible;
    }

    public void enableRemoveOverlay(boolean enable){
        mEnableRemoveOverlay = enable;
    }

    public void enableFullscreen(boolean enable){
        mEnableFullscreen = enable;
    }

    /**
     * Chooses the side by comparing the window's left x with half the raw width: on a 1080 px
     * screen, x=600 pins right and x=540 pins left, since the test is strictly greater.
     */
    public synchronized void pin(){
        if (mCurrentView != null){
            if (getPosition().x > mScreenRawWidth / 2){
                pin(PIN_RIGHT);
            }
            else{
                pin(PIN_LEFT);
            }
        }
    }

    public synchronized boolean isPinned(){
        return mIsLeftPinned || mIsRightPinned;
    }

    public void setLeftPinSensitivity(float percentage){
        mLeftPinSensitivity = percentage;
    }

    public void setRightPinSensitivity(float percentage){
        mRightPinSensitivity = percentage;
    }


    /**
     * While pinned, only the reference changes; the new content view is attached by the next
     * unpin.
     */
    public synchronized void setContentView(ViewGroup view){
        mContentView = view;

        if (mIsVisible && !isPinned()){
            setCurrentView(mContentView);
        }
    }

    /**
     * The old handles lose their touch listener and the list is emptied before the new views are
     * added, and null simply leaves no handles. If hidden, show() attaches the listeners later.
     */
    public void setDragHandles(List views){
        unsetupDragHandles();

        if(views != null)
            mDragHandles.addAll(views);

        if (mIsVisible){
            setupDragHandles();
        }
    }

    public void setPinnedViewTouchListener(View.OnTouchListener listener){
        mPinnedViewTouchListener = listener;
    }

    /**
     * The view must not be null, and it must be set before anything pins left, because
     * pin(PIN_LEFT) uses it without a check.
     */
    public void setLeftPinnedView(View view){
        mLeftPinnedView = view;
        mLeftPinnedView.setOnTouchListener(mUnpinToucnListener);
        // Setting any click listener makes an Android view clickable, so its own touch handling
        // takes ACTION_DOWN (onTouch returns false) and the later MOVE and UP events keep reaching
        // the touch listener.
        mLeftPinnedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Same rules as setLeftPinnedView, for the right side.
     */
    public void setRightPinnedView(View view){
        mRightPinnedView = view;
        mRightPinnedView.setOnTouchListener(mUnpinToucnListener);
        mRightPinnedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public void enableRightPinning(boolean enable){
        mEnableRightPinning = enable;
    }
    public void enableLeftPinning(boolean enable){
        mEnableLeftPinning = enable;
    }

    /**
     * No-op when already visible. Steps run in order: reset flags, attach drag handles, set flags,
     * size and position, queue onViewLoaded, add the helper window, attach the content view, then
     * mark visible and notify.
     */
    public synchronized void show(final int x, final int y){
        if(mIsVisible) return;

        if( mContentView == null ){
            throw new RuntimeException("Content view null cannot be null");
        }
        resetParams();

        setupDragHandles();

        // Dropping FLAG_NOT_FOCUSABLE lets the overlay take key and input-method focus.
        if (mEnableFocus){
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ;
        }
        else{
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        if (mEnableFullscreen) {
            mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        else{
            mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }



        mOverlayLayoutParams.x = x;
        mOverlayLayoutParams.y = y;


        // Queued through ViewHelper on the content view's global layout, so onViewLoaded clamps
        // against the view's measured size rather than the requested x/y alone.
        ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
            @Override
            public void run() {
                onViewLoaded();
            }
        });


        mWinManager.addView(mConfigChangeView, mHelperOverlayLayoutParams);

        setCurrentView(mContentView);

        // Set only after both windows are added; until then moveTo and dragTo skip layout updates.
        mIsVisible = true;
        notifyOnShowListeners();
    }


    /**
     * onPreHide runs synchronously while the windows are still attached, and the other callbacks
     * are posted. unsetupDragHandles empties the handle list, so handles must be passed to
     * setDragHandles again before the next show() if they are to drag.
     */
    public synchronized void hide(){
        if(!mIsVisible) return;

        notifyOnPreHideListeners();

        if (mRemoveOverlay.isShowing()){
            mRemoveOverlay.hide();
        }

        mWinManager.removeView(mConfigChangeView);

        // Removes whichever view is attached, content or pinned, and posts a visibility change of
        // false.
        setCurrentView(null);

        notifyOnHideListeners();

        unsetupDragHandles();

        mIsVisible = false;
        notifyOnPostHideListeners();
    }


    /**
     * The size is refreshed even while hidden, so the next show() clamps against the new bounds. A
     * right-pinned view snaps to the new right edge: with a raw width of 1920 and an 80 px pinned
     * view it moves to x=1840.
     */
    public synchronized void onScreenRotation(){
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext);
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);

        if (!mIsVisible) return;

        if (mIsRightPinned){
            moveTo(mScreenRawWidth - mCurrentView.getWidth(), getPosition().y);
        }

        else if (mIsLeftPinned){
            moveTo(0, getPosition().y);
        }
        notifyOnScreenRotationListeners();
    }

    /**
     * Hides first if needed, which also empties the handle list; the loop below then covers
     * handles set while hidden.
     */
    public synchronized void release(){
        LogHelper.log("overlayor release");
        if (mIsVisible){
           hide();
        }

        mContentView = null;

        if (mRightPinnedView != null){
            mRightPinnedView.setOnClickListener(null);
        }
        mRightPinnedView = null;

        if (mLeftPinnedView != null){
            mLeftPinnedView.setOnClickListener(null);
        }
        mLeftPinnedView = null;

        Iterator iter = mDragHandles.iterator();

        View v = null;
        while (iter.hasNext()) {
            v = (View) iter.next();
            v.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }


    /**
     * Moves the window only when clampPosition changed the point: show(1000, 100) with a 200 px
     * wide view on a 1080 px screen gives 1000+200 >= 1080, so x becomes 880 and moveTo(880, 100)
     * runs.
     */
    final void onViewLoaded(){
        Point pos = getPosition();
        if (pos != null && clampPosition(pos) ){
            moveTo(pos.x, pos.y);
        }
        notifyViewLoadedListeners();
    }

    /**
     * Ignores moves reported for a view that is not on screen.
     */
    final synchronized void onDrag(View view, int x, int y){
        if (view.isShown()){
            dragTo(x, y);
        }
    }

    /**
     * ACTION_DOWN shows the target when enabled. ACTION_MOVE turns hover on while the raw point
     * lies inside the target's bounds. On UP, CANCEL or OUTSIDE, a hovered target posts onRemove
     * and stays showing (hide() or pin() closes it), while an unhovered one is hidden.
     */
    final void processRemoveOverlay(MotionEvent event){
        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();

        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (mEnableRemoveOverlay)
                mRemoveOverlay.show();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP  || event.getAction() == MotionEvent.ACTION_CANCEL  || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (mRemoveOverlay.isShowing()){
                if (mRemoveOverlay.isHoveringStateEnabled()){
                    notifyOnRemoveListeners();
                }
                else{
                    mRemoveOverlay.hide();
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE ){
            if (mRemoveOverlay.isShowing()){
                if (mRemoveOverlay.getBounds().contains(rawX, rawY)){
                    mRemoveOverlay.enbleHoverState(true);
                }
                else{
                   mRemoveOverlay.enbleHoverState(false);
                }
            }
        }
    }

    private void resetParams(){
        mIsRightPinned = false;
        mIsLeftPinned = false;
        mIsDragging = false;
        mIsPinViewMoved = false;
    }


    /**
     * Also clears the list, so a later setupDragHandles has nothing to attach until setDragHandles
     * is called again.
     */
    private void unsetupDragHandles(){
        Iterator iter = mDragHandles.iterator();

        View v = null;
        while (iter.hasNext()) {
            v = (View) iter.next();
            v.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }


    /**
     * Handles are made clickable so they receive the whole gesture; see the note on
     * setLeftPinnedView.
     */
    private void setupDragHandles(){
        if ( mDragHandles != null){
            Iterator iter = mDragHandles.iterator();

            View v = null;
            while (iter.hasNext()) {
                v = (View) iter.next();
                v.setClickable(true);
                v.setOnTouchListener(mDragOnTouchListener);
            }
        }

        if( mRightPinnedView != null)
            mRightPinnedView.setClickable(true);

        if (mLeftPinnedView != null)
            mLeftPinnedView.setClickable(true);
    }

    /**
     * Clears the drag offset and pulls the window back: a negative x becomes 0, an x past the raw
     * width becomes width minus view width, and likewise for y past the raw height.
     */
    public void resetTouchDrag(){
        mIsDragging = false;
        mStartDraggingX = 0;
        mStartDraggingY = 0;

        if (!mIsVisible || mCurrentView == null) return;

        WindowManager.LayoutParams layoutParams = ((WindowManager.LayoutParams) mCurrentView.getLayoutParams());

        int x = layoutParams.x;
        int y = layoutParams.y;

        if (x <0)
            x = 0;

        if (x > mScreenRawWidth){
            x = mScreenRawWidth - mCurrentView.getWidth();
        }

        if (y > mScreenRawHeight){
            y = mScreenRawHeight - mCurrentView.getHeight();
        }

        layoutParams.x = x;
        layoutParams.y = y;

        mWinManager.updateViewLayout(mCurrentView, layoutParams);
    }

    /**
     * Removing before adding keeps at most one of the content and pinned views attached. Listeners
     * get true only when the new view is the content view, so null or a pinned view reports false.
     */
    private void setCurrentView(View view){
        if (mCurrentView != null){
            mWinManager.removeView(mCurrentView);
        }

        if (view != null)
           mWinManager.addView(view, mOverlayLayoutParams);

        mCurrentView = view;
        notifyOnContentViewVisiblityListeners(mCurrentView == mContentView);
    }


    /**
     * Keeps the vertical centre: content at y=300 with height 400 gives pinCenterY=500, and a 100
     * px pinned view is then moved to y=450. The move waits for the pinned view's layout so its
     * height is known.
     */
    public synchronized void pin(final int side){
        if (mIsVisible == false)
            return;

        // A drag that ends in pinning must not leave the dismiss target on screen.
        if (mRemoveOverlay.isShowing()){
            mRemoveOverlay.hide();
        }

        // Read before the swap, so this is the content view's position.
        final Point contentViewPosition = getPosition();

        mIsLeftPinned = false;
        mIsRightPinned = false;

        // The pinned flag is set before the deferred move, so dragTo sees the view as already
        // pinned and clamps it at the edge instead of pinning again.
        if (side == PIN_LEFT){
            final int pinCenterY = contentViewPosition.y + mContentView.getHeight()/2;
            mIsLeftPinned = true;

            ViewHelper.addOnGlobalLayoutTask(mLeftPinnedView,
                    new Runnable() {
                        @Override
                        public void run() {
                            moveTo(0, pinCenterY - mLeftPinnedView.getHeight()/2);
                        }
                    });
            setCurrentView(mLeftPinnedView);
        }
        else if (side == PIN_RIGHT){
            final int pinCenterY = contentViewPosition.y + mContentView.getHeight()/2;
            mIsRightPinned = true;

            ViewHelper.addOnGlobalLayoutTask(mRightPinnedView,
                new Runnable() {
                    @Override
                    public void run() {
                        // dragTo sees the overflow, but mIsRightPinned is already true, so x is
                        // clamped to mScreenRawWidth minus the pinned view's width.
                        moveTo(mScreenRawWidth, pinCenterY - mRightPinnedView.getHeight()/2);
                    }
                }
            );

            setCurrentView(mRightPinnedView);
        }
        // The finger offset belonged to the previous window, so it is cleared.
        mStartDraggingY = 0;
        mStartDraggingX = 0;
    }

    /**
     * Centres the content view on the pinned view's centre: pinned y=450 with height 100 gives
     * centerY=500, and 400 px of content lands at y=300, with x clamped by dragTo. The pinned flag
     * is cleared only inside the deferred task, so it stays true until the content view is laid
     * out.
     */
    public synchronized void unpin(){
        if (mIsVisible == false)
            return;

        Point pinnedViewPosition = getPosition();

        if (mIsLeftPinned){
            final int centerY = pinnedViewPosition.y + mLeftPinnedView.getHeight()/2;
            final int posX = pinnedViewPosition.x;

            ViewHelper.addOnGlobalLayoutTask(mContentView,
                    new Runnable() {
                        @Override
                        public void run() {
                            moveTo(posX , centerY - mContentView.getHeight()/2);
                            mIsLeftPinned = false;
                        }
                    });
        }
        else if ( mIsRightPinned){
            final int centerY = pinnedViewPosition.y + mRightPinnedView.getHeight()/2;
            final int posX = pinnedViewPosition.x ;

            ViewHelper.addOnGlobalLayoutTask(mContentView,
                    new Runnable() {
                        @Override
                        public void run() {
                            moveTo(posX , centerY - mContentView.getHeight()/2);
                            mIsRightPinned = false;
                        }
                    });
        }
        // Runs even when neither side is pinned, in which case the content view is only
        // re-attached.
        setCurrentView(mContentView);
        notifyOnUnpinListeners();
        mStartDraggingY = 0;
        mStartDraggingX = 0;
    }

    /**
     * Returns a new Point copied from the attached view's params, or null when hidden or when the
     * view has no params.
     */
    public synchronized Point getPosition(){
        if ( mCurrentView == null)
            return null;

        WindowManager.LayoutParams params=(WindowManager.LayoutParams) mCurrentView.getLayoutParams();
        Point p = new Point();
        if ( params != null){
            p.x =  params.x;
            p.y =  params.y;
        }
        else{
            return null;
        }
        return  p;
    }

    /**
     * With the offset zeroed, x and y are absolute window coordinates; dragTo may still pin if
     * they pass an edge.
     */
    public synchronized void moveTo(int x, int y){
        if (mIsVisible){
            mStartDraggingX=0;
            mStartDraggingY=0;
            dragTo(x, y);
        }
    }


    /**
     * Edits p in place and needs a non-null mCurrentView. Because the test is >=, a view that only
     * touches the edge counts as modified: screen height 1920, view 200 and y=1720 leave y at 1720
     * but return true.
     */
    public synchronized  boolean clampPosition(Point p){
        boolean modified = false;
        if (p.y < 0){
            p.y = 0;
            modified = true;
        }
        else if (p.y + mCurrentView.getHeight() >= mScreenRawHeight){
            p.y = mScreenRawHeight - mCurrentView.getHeight();
            modified = true;
        }

        if (p.x < 0){
            p.x = 0;
            modified = true;
        }
        else if (p.x + mCurrentView.getWidth() >= mScreenRawWidth){
            p.x = mScreenRawWidth - mCurrentView.getWidth();
            modified = true;
        }
        return modified;
    }

    // Moves the current view, keeping it on screen and pinning it when dragged past an edge
    private synchronized void dragTo(int x, int y){
        WindowManager.LayoutParams layoutParams = ((WindowManager.LayoutParams) mCurrentView.getLayoutParams());
        // Turns the raw finger position into a window origin by removing the touch-down offset.
        x = Math.round(x - mStartDraggingX);
        y = Math.round(y - mStartDraggingY);

        if((mIsLeftPinned || mIsRightPinned) && y > x){
            mIsPinViewMoved = true;
        }
        else{
            mIsPinViewMoved = false;
        }


        // Vertical clamping never pins; only horizontal overflow does.
        if ( y < 0){
            y = 0;
        }
        else if ( y + mCurrentView.getHeight() >= mScreenRawHeight){
            y = mScreenRawHeight - mCurrentView.getHeight();
        }

        // The left threshold is a negative fraction of the width: 0.1 on a 200 px view gives -20,
        // so x=-25 pins left and x=-15 clamps to 0.
        if (x < 0 ){
            int percentageX = -(int) (mLeftPinSensitivity * mCurrentView.getWidth());
            if (x < percentageX && mEnableLeftPinning && !mIsLeftPinned ){
                pin(PIN_LEFT);
                return;
            }
            x = 0;
        }

        else if (x + mCurrentView.getWidth() >= mScreenRawWidth) {
            // Right overflow is x + width - raw width: screen 1080, view 200 and x=910 give 30 >
            // 20, so the view pins right.
            int percentageX = (int) (mRightPinSensitivity * mCurrentView.getWidth());

            if ( (x + mCurrentView.getWidth() - mScreenRawWidth) > percentageX && mEnableRightPinning && !mIsRightPinned ){
                pin(PIN_RIGHT);
                // Returning skips the layout update below, because pin() has swapped the view and
                // queued its own move.
                return;
            }
            x = mScreenRawWidth - mCurrentView.getWidth();
        }

        layoutParams.x = x;
        layoutParams.y = y;

        // moveTo can reach this while visible, but a drag started before hide() may not be.
        if (mIsVisible)
            mWinManager.updateViewLayout( mCurrentView, layoutParams );
    }

    /** OverlayorListener callbacks */
    public void addListener(OverlayorListener listener){
        // Duplicates are filtered by addUnique.
        mOverlayorListeners.addUnique(listener);
    }
    public void removeListener(OverlayorListener listener){
        mOverlayorListeners.remove(listener);
    }
    /**
     * The only notifier that runs synchronously, so listeners see the windows still attached.
     */
    public void notifyOnPreHideListeners (){
        Iterator iter = mOverlayorListeners.iterator();
        OverlayorListener tmpListener;
        while (iter.hasNext()) {
            tmpListener = (OverlayorListener) iter.next();
            tmpListener.onPreHide();
        }
    }
    /**
     * Posted, so it runs after hide() has finished and mIsVisible is already false.
     */
    public void notifyOnHideListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onHide();
                }
            }
        });
    }
    public void notifyOnPositionChangedListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onPositionChanged();
                }
            }
        });


    }
    public void notifyOnShowListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onShow();
                }
            }
        });
    }
    public void notifyViewLoadedListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onViewLoaded();
                }
            }
        });
    }
    public void notifyOnPostHideListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onPostHide();
                }
            }
        });
    }
    public void notifyOnUnpinListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onUnpin();
                }
            }
        });

    }
    public void notifyOnScreenRotationListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onScreenRotation();
                }
            }
        });

    }

    /**
     * The flag is captured when posting, so each callback reports the state at that setCurrentView
     * call.
     */
    public void notifyOnContentViewVisiblityListeners(final boolean visible){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onContentViewVisibilityChange(visible);
                }
            }
        });
    }

    public void notifyOnRemoveListeners(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mOverlayorListeners.iterator();
                OverlayorListener tmpListener;
                while (iter.hasNext()) {
                    tmpListener = (OverlayorListener) iter.next();
                    tmpListener.onRemove();
                }
            }
        });
    }

    // Invisible 1x1 helper window used to get notified of configuration changes
    static class  ConfigChangeView extends View {
        private Overlayor mOverlayor;

        public ConfigChangeView(Context context, Overlayor overlayor) {
            super(context);
            mOverlayor = overlayor;
            // Returns false so the helper view never consumes touches.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mOverlayor.onScreenRotation();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces a 1x1 px size regardless of the WRAP_CONTENT params copied into its window.
            super.onMeasure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY)  , MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Holds the Overlayor through a WeakReference, so attached handle views do not keep it alive;
     * once it is collected, touches are ignored.
     */
    static class DragOnTouchListener implements View.OnTouchListener {
        boolean mIsDown = false;
        WeakReference outerPtr;

        boolean mEnabled = true;
        public DragOnTouchListener(Overlayor outer){
            outerPtr =  new WeakReference(outer);
        }

        public void enable(boolean enable){
            mEnabled = enable;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Overlayor outer = (Overlayor) outerPtr.get();

            if (outer != null) {
                // Runs before the visibility check, so the dismiss target tracks the gesture even
                // while hidden.
                outer.processRemoveOverlay(event);

                if ( outer.isVisible() ){
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // With the window at x=100 and a touch at rawX=130 the offset is 30, so a
                        // later move to rawX=230 places the window at x=200.
                        WindowManager.LayoutParams layoutParams = ((WindowManager.LayoutParams) outer.mCurrentView.getLayoutParams());

                        outer.mStartDraggingX = rawX - layoutParams.x;
                        outer.mStartDraggingY = rawY - layoutParams.y;
                        mIsDown = true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mIsDown = false;
                        // Posted once per finished gesture, not on each move.
                        outer.notifyOnPositionChangedListeners();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_MOVE ){
                        // Moves count only after a DOWN was seen by this listener and while
                        // dragging is enabled.
                        if (mIsDown && mEnabled){
                            outer.onDrag(view, rawX, rawY);
                        }
                    }
                }
            }
            // Returning false leaves the event to the view's own handling, which is why handles
            // are made clickable.
            return false;
        }
    }

    /**
     * Every callback is a no-op by default, so a subclass overrides only the ones it needs.
     */
    public static class OverlayorListener {
       public void onShow(){};
       public void onPreHide(){};
       public void onHide(){};
       public void onPostHide(){};
       public void onViewLoaded(){};
       public void onUnpin(){};
       public void onScreenRotation(){};
       public void onContentViewVisibilityChange(boolean isContentView){};
       public void onRemove(){};
       public void onPositionChanged(){};
    }

    static class UnpinListener implements View.OnClickListener {
        WeakReference outerPtr;
        public UnpinListener(Overlayor outer){
            outerPtr =  new WeakReference(outer);
        }
        @Override
        public void onClick(View view) {
            Overlayor outer = (Overlayor) outerPtr.get();

            if (outer != null) {
                if (outer.mIsPinViewMoved == false){
                }
            }
        }
    }

    /**
     * Shared by both pinned views. It records where a press starts and decides on release whether
     * to unpin, switch sides or do nothing, then forwards every event to the user listener and to
     * the drag listener.
     */
    static class UnpinTouchListener implements View.OnTouchListener {
        boolean mIsDown = false;
        WeakReference outerPtr;
        int mStartX = 0;
        int mStartY = 0;
        public UnpinTouchListener(Overlayor outer){
            outerPtr =  new WeakReference(outer);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Overlayor outer = (Overlayor) outerPtr.get();

            if (outer != null) {

                // When visible, the drag listener below processes the event for the remove target.
                if ( !outer.isVisible() )
                    outer.processRemoveOverlay(event);

                if ( outer.isVisible() ){
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mStartX = rawX;
                        mStartY = rawY;
                        mIsDown = true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (mIsDown){
                            // Absolute horizontal and vertical travel between press and release.
                            int changeX = Math.abs(Math.abs(mStartX) - Math.abs(rawX)) ;
                            int changeY = Math.abs(Math.abs(mStartY) - Math.abs(rawY)) ;

                            // Uses DisplayHelper's screen size here rather than the cached raw
                            // width.
                            Size screenSize = DisplayHelper.getScreenSize(outer.mContext);

                            // mostly horizontal gesture: a short one unpins, a long one moves the pin to the other side
                            if( changeY <= changeX * 3){
                                // A gesture shorter than half the screen width unpins: moving 100
                                // px right and 20 px down on a 1080 px screen gives 20 <= 300 and
                                // 100 < 540. A plain tap (0, 0) also passes both tests and unpins,
                                // while a mostly vertical move (changeY above three times changeX)
                                // does neither.
                                if ( changeX < screenSize.width/2 ){
                                    outer.unpin();

                                }
                                else{

                                    if (outer.mIsRightPinned){
                                        outer.pin(Overlayor.PIN_LEFT);
                                    }
                                    else{
                                        outer.pin(Overlayor.PIN_RIGHT);
                                    }
                                }
                            }



                        }
                        mIsDown = false;
                    }
                    // An optional caller listener sees every event; its return value is ignored.
                    if (outer.mPinnedViewTouchListener != null){
                        outer.mPinnedViewTouchListener.onTouch(view, event);
                    }

                    // Forwarding lets a pinned view be dragged like a handle, and runs
                    // processRemoveOverlay for the dismiss target.
                    outer.mDragOnTouchListener.onTouch(view, event);
                }
            }
            return false;
        }
    }
}
