/*
 * Draws a blurred drop shadow behind this layout's children. The shadow is rendered into an
 * offscreen bitmap the size of the view, and is hidden while the view is pressed. The constructor
 * reads the shadow color and shape from XML attributes. onSizeChanged records the measured size,
 * allocates the bitmap and its canvas, and renders the shadow once. Each touch down, up or cancel
 * flips mIsPressed and calls updateUI, which re-renders the bitmap and invalidates. onDraw only
 * copies the finished bitmap onto the screen canvas. The shadow's inset and blur radius both come
 * from the largest of the four paddings.
 */
package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

public class ShadowWrapper extends FrameLayout {
    public static String TAG = ShadowWrapper.class.getSimpleName();

    public static int SHAPE_RECT = 0;
    public static int SHAPE_OVAL = 1;
    public static int SHAPE_MAX = 1;

    public static int DEFAULT_SHAPE = SHAPE_RECT;
    /**
     * Alpha 0x99 gives a semi-transparent black.
     */
    public static int DEFAULT_SHADOW_COLOR = Color.parseColor("#99000000");


    /**
     * The offscreen shadow image and the canvas that draws into it. Both are replaced whenever the
     * size changes.
     */
    Bitmap mBackground;
    Canvas mBackgroundCanvas;
    Paint mDropShadowPaint;
    /**
     * Stays -1 until the first size change, so the bitmap is not built before real dimensions
     * exist.
     */
    int mWidth = -1;
    int mHeight = -1;
    float mDropShadowSize;
    boolean mIsPressed = false;
    private int mShape ;
    private int mShadowColor = DEFAULT_SHADOW_COLOR;
    private Paint backgroundPaint;

    public  ShadowWrapper(Context context){
        this(context, null);
    }

    public  ShadowWrapper(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowWrapper);
        final int N = a.getIndexCount();
        for (int i = 0; i<N; i++){
            int attr = a.getIndex(i);
            if (attr == R.styleable.ShadowWrapper_android_color){
                mShadowColor = a.getColor(attr, DEFAULT_SHADOW_COLOR);
            }
            else if (attr == R.styleable.ShadowWrapper_taf_shape){
                mShape = a.getInt(attr, DEFAULT_SHAPE);
                // Out-of-range values fall back to a valid shape: 5 becomes 1 (oval) and -1
                // becomes 0 (rect).
                mShape  = (int)LangHelper.clamp(mShape, 0, SHAPE_MAX);
            }
        }
        a.recycle();

        init();
    }

    void init(){
        // A ViewGroup skips onDraw by default. Without this call the shadow bitmap would never be
        // painted.
        setWillNotDraw(false);
        setClickable(true);
        mDropShadowPaint = new Paint();
        mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDropShadowPaint.setDither(true);
        mDropShadowPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);


        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogHelper.log(TAG, "onTouch");
                if ( event.getAction() == MotionEvent.ACTION_DOWN){
                    mIsPressed = true;
                    updateUI();
                }
                else if (   event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL){
                    mIsPressed = false;
                    updateUI();
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });
    }

    public  void setShape(int shape){
        mShape = shape;
    }
    public  void setShadowColor(int color){
        mShadowColor = color;
    }

/**
 * This sees every event routed to this view or any child before the children handle it. Pressing a
 * child therefore also hides the shadow. super keeps normal dispatch going.
 */
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
    LogHelper.log(TAG, "Override");
    if ( ev.getAction() == MotionEvent.ACTION_DOWN){
        mIsPressed = true;
        updateUI();
    }
    else if (   ev.getAction() == MotionEvent.ACTION_UP
            || ev.getAction() == MotionEvent.ACTION_CANCEL){
        mIsPressed = false;
        updateUI();
    }

    return super.dispatchTouchEvent(ev);
}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogHelper.log(TAG, "onSizeChanged" + w+":"+h);
        initSizes();

        // A zero width or height would make Bitmap.createBitmap throw, so allocation waits for a
        // real size.
        if (mWidth > 0 && mHeight > 0) {
            initBackground();
            regenerateBackground();
        }
    }

    protected void initSizes(){
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();
    }

        @Override
        protected void onDraw(Canvas canvas) {
        LogHelper.log(TAG, "onDraw");
        drawBackground(canvas);
    }

    final void updateUI(){
        regenerateBackground();
        invalidate();
    }

    private void drawBackground(Canvas canvas){
        if(mBackground == null){
            LogHelper.logw(TAG, "Background not created");
        }
        else {
            canvas.drawBitmap(mBackground, 0.0f, 0.0f, backgroundPaint);
        }
    }

    /**
     * Clearing with PorterDuff.Mode.CLEAR wipes all pixels, including alpha. Without it the old
     * shadow would stay visible while pressed, because nothing new is drawn then.
     */
    private void regenerateBackground() {

        mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


        dropShadow(mBackgroundCanvas);
    }

    /**
     * Worked example with uniform padding 8 on a 100x60 view: the rect is (8,8,92,52) with blur
     * radius 8, so the blur fades out at the view edges. With paddings 10,10,10,20, maxPadding is
     * 20 and the rect is (30,30,w-30,h-20).
     */
    private void dropShadow(Canvas canvas){
        int maxPadding = (int)LangHelper.max(new Integer[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()});

        if (!mIsPressed) {
            RectF rect = new RectF();
            rect.set(maxPadding * 2 - getPaddingLeft(), maxPadding * 2 - getPaddingTop(), mWidth - (maxPadding * 2 - getPaddingRight()), mHeight - (maxPadding * 2 - getPaddingBottom()));

            mDropShadowPaint.setColor(mShadowColor);
            mDropShadowPaint.setMaskFilter(new BlurMaskFilter(maxPadding, BlurMaskFilter.Blur.NORMAL));
            if (mShape == SHAPE_OVAL) {
                canvas.drawOval(rect, mDropShadowPaint);
            } else {
                canvas.drawRect(rect, mDropShadowPaint);
            }
        }
    }



    private void initBackground() {
        // Before Honeycomb, bitmap pixels lived in native memory. Recycling the old bitmap frees
        // it right away instead of waiting for garbage collection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (mBackground != null) {
                mBackground.recycle();
            }
        }

        mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        mBackgroundCanvas = new Canvas(mBackground);
    }

    /**
     * Builds an oval radial gradient drawable through GraphicsHelper, fading from opaque black at
     * the center to fully transparent gray at the rim.
     */
    Drawable createShadow(){

        int[] colors = new int[]{Color.parseColor("#000000"), Color.parseColor("#00777777")};
        float[] positions = new float[]{0, 1f};
        Drawable dr = GraphicsHelper.createRGradient(GraphicsHelper.SHAPE_OVAL, colors, positions);
        return dr;
    }
}
