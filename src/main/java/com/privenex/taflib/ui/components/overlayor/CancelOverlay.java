/*
 * Shows a round cancel target in its own system overlay window, centred horizontally near the
 * bottom of the screen, and switches it between a normal look and an enlarged, recoloured hover
 * look. show builds a FrameLayout holding one ImageView, places the window using the normal size
 * and adds it through the WindowManager; hide removes it. show, hide, moveTo and isShowing lock on
 * one mutex, so the showing flag and mContentView change together. enbleHoverState drives
 * applyState, which resizes the icon, recentres the window and redraws the tinted, glowing
 * graphics.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

/**
 * Represents the screen cancel view..
 */
public class CancelOverlay {
    //[Xdp, Ydp]
    static float WIDTH_DP = 50;
    /**
     * Sizes are in dp and are turned into pixels only once, in loadDefaults, so changing these
     * afterwards does not affect an instance that already exists.
     */
    static float HEIGHT_DP = 50;

    static float EXPANDED_WIDTH_DP = 100;
    static float EXPANDED_HEIGHT_DP = 100;

    // position as a fraction of the screen size
    static float VERTICAL_POS_FACTOR = 0.9f;
    /**
     * Fractions of the screen width and height at which the icon's centre is placed; see
     * createPosition.
     */
    static float HORIZONTAL_POS_FACTOR = 0.5f;

    static int NORMAL_TINT_COLOR = Color.WHITE;
    static int HOVER_TINT_COLOR = Color.parseColor("#E53C37");

    /**
     * Semi-transparent black, used for the glow drawn around both the background and the icon.
     */
    static int SHADOW_COLOR = Color.parseColor("#99000000");
    static float SHADOW_SIZE_DP = 1;

    WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;

    ViewGroup mContentView;
    ImageView mIconView;

    /**
     * Written only inside the mShowMutex blocks of show and hide.
     */
    private volatile boolean mIsShowing = false;

    private Size mSize;
    private Size mHoverSize;
    private int mShadowSize;

    private int mColor;
    private int mHoverColor;
    private Object mShowMutex;

    View.OnClickListener mOnClickListener;

    boolean mEnableHoverState;

    Context mContext;

    public CancelOverlay(Context context) {
        mContext = context;
        mShowMutex = new Object();
        loadDefaults();
        initWinManager();
    }


    void loadDefaults() {
        // The int cast drops any fractional pixel.
        int width =  (int)DisplayHelper.dpToPx(mContext, WIDTH_DP);
        int height = (int)DisplayHelper.dpToPx(mContext, HEIGHT_DP);

        mSize = new Size(width, height);

        width =  (int)DisplayHelper.dpToPx(mContext, EXPANDED_WIDTH_DP);
        height = (int)DisplayHelper.dpToPx(mContext, EXPANDED_HEIGHT_DP);
        mHoverSize = new Size(width, height);

        mShadowSize = (int)DisplayHelper.dpToPx(mContext, SHADOW_SIZE_DP);

        mColor = NORMAL_TINT_COLOR;
        mHoverColor = HOVER_TINT_COLOR;
        mEnableHoverState = false;
    }

    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();

        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window takes no key focus and is not touch modal, so touches outside its bounds
        // reach the windows behind it.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Gravity and position
        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
    }




    /**
     * Stored so that the ImageView built on the next show also gets it; it is applied at once only
     * if an icon view already exists.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
        if (mIconView!=null)
            mIconView.setOnClickListener(mOnClickListener);
    }

    /**
     * The size and colour setters only store values; they show up on the next show, applyState or
     * updateGraphics.
     */
    public void setSize(Size size){
        mSize = size;
    }

    public void setHoverSize(Size size){
        mHoverSize = size;
    }

    public void setColor(int color){
        mColor = color;
    }

    public void setHoverColor(int color){
        mHoverColor = color;
    }


    public Rect getBounds(){
        return ViewHelper.getBoundsOnScreen(mIconView);
    }

    /**
     * Acts only when the state really changes, so repeated calls with the same state skip the
     * resize, move and redraw in applyState.
     */
    public void enbleHoverState(boolean state) {
        if (mEnableHoverState != state) {
            mEnableHoverState = state;
            applyState();
        }
    }

    public boolean isHoveringStateEnabled() {
        return mEnableHoverState;
    }

    public boolean isShowing(){
        synchronized (mShowMutex) {
            return mIsShowing;
        }
    }
    public void show() {
        synchronized (mShowMutex) {
            if (mIsShowing)
                return;

            // Each show starts in the normal state, so the new view is drawn with mColor at mSize.
            mEnableHoverState = false;

            // A new view tree is built on every show; the previous one was dropped in hide.
            mContentView = createView();

            // The position comes from the normal size, so the icon's centre lands on the anchor
            // point.
            Point pos = createPosition(mSize.width, mSize.height);
            mOverlayLayoutParams.x = pos.x;
            mOverlayLayoutParams.y = pos.y;

            mWinManager.addView(mContentView, mOverlayLayoutParams);
            mIsShowing = true;
        }
    }

    public void hide() {
        synchronized (mShowMutex) {
            if (!mIsShowing)
                return;

            // mContentView is cleared under the same lock that moveTo uses for its mIsShowing
            // check, so moveTo never updates a removed view.
            mWinManager.removeView(mContentView);
            mContentView = null;
            mIsShowing = false;
        }
    }

    private ViewGroup createView() {
        FrameLayout layout = new FrameLayout(mContext);
        // The icon is fixed at mSize inside a wrap-content window, so the window takes the icon's
        // size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                mSize.width, mSize.height);

        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Must run after mIconView is assigned, because updateGraphics draws into it.
        updateGraphics();
        layout.addView(mIconView, params);
        mIconView.setClickable(true);
        if (mOnClickListener!=null)
            mIconView.setOnClickListener(mOnClickListener);

        return layout;
    }


    /**
     * Loads fresh drawables on each call and tints both with either the hover colour or the normal
     * colour. The background glow bitmap is rendered at mSize, while the icon glow uses the helper
     * overload that takes no explicit dimensions.
     */
    public void updateGraphics() {
        Drawable bg = ContextCompat.getDrawable(mContext, R.drawable.overlayor_remove_bg);
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_overlayor_remove);

        if (mEnableHoverState) {
            bg = GraphicsHelper.tintDrawable(bg, mHoverColor);
            icon = GraphicsHelper.tintDrawable(icon, mHoverColor);
        } else {
            bg = GraphicsHelper.tintDrawable(bg, mColor);
            icon = GraphicsHelper.tintDrawable(icon, mColor);
        }

        Bitmap bmp = GraphicsHelper.addGlow(bg, SHADOW_COLOR, mShadowSize, mSize.width, mSize.height);
        BitmapDrawable bgDrawable = new BitmapDrawable(mContext.getResources(), bmp);

        bmp = GraphicsHelper.addGlow(icon, SHADOW_COLOR, mShadowSize);
        BitmapDrawable iconDrawable = new BitmapDrawable(mContext.getResources(), bmp);

        ViewHelper.setBackground(mIconView, bgDrawable);
        mIconView.setImageDrawable(iconDrawable);
    }


    /**
     * Centres a box of the given size on the anchor point. For example, on a 1080x1920 screen a
     * 150px box gives x = 540 - 75 = 465 and y = 1728 - 75 = 1653. width / 2 is integer division,
     * so an odd width of 151 also subtracts 75.
     */
    public Point createPosition(int width, int height) {
        Size screenSize = DisplayHelper.getScreenSize(mContext);

        Point pos = new Point();

        pos.x = (int) (screenSize.width * HORIZONTAL_POS_FACTOR - width / 2);


        pos.y = (int) (screenSize.height * VERTICAL_POS_FACTOR - height / 2);

        return pos;
    }

    /**
     * The hover state uses mHoverSize and the normal state uses mSize. Recomputing the position
     * from the chosen size keeps the centre fixed: growing from 100px to 200px moves x and y back
     * by 50px each.
     */
    public void applyState() {
        int width, height;
        if (!mEnableHoverState) {
            width = mSize.width;
            height = mSize.height;
        } else {
            width = mHoverSize.width;
            height = mHoverSize.height;
        }

        ViewHelper.resizeView(mIconView, width, height);

        Point pos = createPosition(width, height);
        // moveTo does nothing while the overlay is hidden, but the resize and redraw still run.
        moveTo(pos.x, pos.y);

        updateGraphics();
    }


    /**
     * Holds the show lock so the window cannot be removed between the showing check and
     * updateViewLayout.
     */
    public void moveTo(int x, int y) {
        synchronized (mShowMutex) {
            if (!mIsShowing)
                return;

            mOverlayLayoutParams.x = x;
            mOverlayLayoutParams.y = y;
            mWinManager.updateViewLayout(mContentView, mOverlayLayoutParams);
        }

    }


}
