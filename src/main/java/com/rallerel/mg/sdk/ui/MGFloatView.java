/*
 * A draggable floating ball drawn in its own overlay window: the constructor attaches it through
 * WindowManager and hides it until show is called. Touches drag the window by rewriting the shared
 * WindowManager.LayoutParams, and on release a handler message slides it to the nearer screen edge
 * two seconds later. When the slide ends, another message 500 ms later collapses the ball into a
 * semi-transparent arrow and sets isGiftClick to false, so the next touch only restores the logo.
 * Taps that are neither drags nor first touches on a collapsed ball call the registered listener,
 * and destroy cancels the animation and timers and detaches the window.
 */
package com.rallerel.mg.sdk.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallerel.imgo.activity.utils.CusRes;

public class MGFloatView extends FrameLayout implements View.OnTouchListener{


    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private LayoutInflater inflater;
    private Context mContext;
    private int mScreenHeight;
    private int mScreenWidth;
    private ImageView mIvFloatLogo;//悬浮球
    private ImageView mImageView_leftRight; // ”拖动条“话语框
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Set by movingToMargin from the half of the screen the window ends in; read to pick the arrow
     * image and its gravity, and to place the window in resetPosition and on rotation.
     */
    private boolean mIsRight; // 位于屏幕右边还是左边
    /**
     * Becomes true only once a move passes the 3-pixel threshold and is cleared on the next down,
     * so the click after a drag is ignored.
     */
    private boolean mDraging; // 是否正在移动
    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    private final int HANDLER_TYPE_MOVE_MARGIN = 101;
    /**
     * 2000 ms wait after release before sliding to the edge, also used as the collapse delay after
     * a tap on the collapsed arrow.
     */
    private final int TIME_MOVE_TO_MARGIN = 2 * 1000;
    private ValueAnimator animator = null;

    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime; // 手指按下的具体时间

    /**
     * False while the ball is collapsed to its arrow; the next touch event is consumed to set it
     * back to true, and clicks reach the listener only while it is true.
     */
    private boolean isGiftClick = true;

    public MGFloatView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Builds the overlay parameters, inflates the content, attaches this view at the left edge and
     * half the screen height, then hides it until show is called.
     */
    private void init(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        //初始化布局参数类
        mWmParams = new WindowManager.LayoutParams();

        // 设置window type
        mWmParams.type = getFloatWindowType();
        mWmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

        mWmParams.flags = getFloatWindowFlags();

        // 调整悬浮窗口位置
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Height is read again here, and y starts at half of it, e.g. 1920 px high gives y = 960.
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.x = 0;
        mWmParams.y = mScreenHeight / 2;
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 实例化新的布局为悬浮窗口
        addView(createView(context));
        // The view is attached once here; later code only updates these same params, and destroy
        // removes the view.
        mWindowManager.addView(this, mWmParams);

        hide();
    }

    // 开启应用时悬浮球自动移至边缘
    public void resetPosition(){
        // Snaps x to 0 or to the full screen width from the last edge, without animation.
        if(mIsRight){
            mWmParams.x = mScreenWidth;
        } else {
            mWmParams.x = 0;
        }
        mWindowManager.updateViewLayout(this, mWmParams); // 刷新显示
    }

    /**
     * 创建floatWindow类型
     * @return
     */
    private int getFloatWindowType(){

        int type;
        int SDK_INT = Build.VERSION.SDK_INT;
        // API 19 to 24 uses TYPE_TOAST, 25 and below 19 use TYPE_PHONE, and from 26 apps may only
        // use TYPE_APPLICATION_OVERLAY.
        if (SDK_INT >= 26) { // 8.0
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (SDK_INT >= 19) {// 4.4
            // Only API 25 reaches this branch, since 26 and up is handled above.
            if (SDK_INT > 24) { // 7.0
                type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return type;
    }

    /**
     * 创建flag
     * @return
     */
    private int getFloatWindowFlags(){
        // The overlay never takes key focus, so key input and the soft keyboard stay with the
        // window behind it.
        int flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return flag;
    }

    private View createView(Context context){
        View rootFloatview = inflater.inflate(CusRes.getInstance(context).getResLayoutId("rallerel_sdk_mg_float_view"), null);
        mIvFloatLogo = rootFloatview.findViewById(CusRes.getInstance(context).getResViewID("rallerel_sdk_mg_float_logo_img"));
        mImageView_leftRight = rootFloatview.findViewById(CusRes.getInstance(context).getResViewID("rallerel_sdk_mg_left_right_img"));
        // Touches go to onTouch first; the click listener runs only when onTouch returns false for
        // the gesture's down and up, so the view's own handling sees both.
        rootFloatview.setOnTouchListener(this);
        rootFloatview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs only when the gesture was not a drag, the ball was not
                // collapsed, and a listener has been set.
                if (!mDraging && isGiftClick && iOnGotoUserCenterListener!=null) {
                    iOnGotoUserCenterListener.gotoUserCenter();
                }
            }
        });
        // Measuring with no constraints gives the content a measured size before it is attached.
        rootFloatview.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        return rootFloatview;
    }

    /**
     * Marks a gesture that began on the collapsed arrow; such a gesture is never dragged and only
     * reschedules the collapse on release.
     */
    private boolean switchFlag = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float mMoveStartX = 0;
        float mMoveStartY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 切换到logo两帧时，暂停收回操作，抬起后延时收起
                if (mImageView_leftRight.getVisibility() == View.VISIBLE) {
                    switchFlag = true;
                }

                // Offset inside the view where the finger landed; dragging keeps this offset so
                // the ball does not jump under the finger.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mDraging = false;

                mIvFloatLogo.setVisibility(View.VISIBLE);
                mImageView_leftRight.setVisibility(View.GONE);
                // Cancels a pending collapse or edge slide so neither fires mid-gesture.
                destroyDelayHide();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveStartX = event.getX();
                mMoveStartY = event.getY();
                if (switchFlag) {
                    return false;
                }
                // 判断手势移动危险点，消除手指滑动时的微妙偏差。
                if(Math.abs(mTouchStartX - mMoveStartX) > 3
                        || Math.abs(mTouchStartY - mMoveStartY) > 3){
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    mDraging = true;
                    // Window position is the raw screen point minus the in-view offset, e.g. raw x
                    // 500 with offset 20 puts the window's left at 480.
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    mWmParams.alpha = 1.0f;
                    mWindowManager.updateViewLayout(this, mWmParams);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the collapsed arrow only shows the logo and collapses it again after
                // TIME_MOVE_TO_MARGIN, without moving the window.
                if(switchFlag){
                    startDelayHide(TIME_MOVE_TO_MARGIN);
                    switchFlag = false;
                }else {
                    // After a normal touch the logo is aligned to the current side and the slide
                    // to the edge is scheduled for 2 s later.
                    refreshFloatMenu(mIsRight);
                    startDelayMove();
                    mTouchStartX = mTouchStartY = 0;
                }
                break;
        }

        // 收起状态下首次触摸只恢复点击状态并消费事件
        if (isGiftClick) {
            return false;
        } else {
            isGiftClick = true;
            return true;
        }
    }

    /**
     * 移动到边缘
     */
    private void movingToMargin(){
        // Picks a side by comparing x with half the width, e.g. width 1080 and x 600 goes right,
        // then animates x over 600 ms and pushes the params on every frame.
        animator = null;
        if (mWmParams.x >= mScreenWidth / 2){
            animator = ValueAnimator.ofInt(mWmParams.x, mScreenWidth + mWmParams.width/2);
            mIsRight = true;
        }else if (mWmParams.x < mScreenWidth / 2){
            mIsRight = false;
            animator = ValueAnimator.ofInt(mWmParams.x, -mWmParams.width/2);
        }
        animator.setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Pending collapse and move messages are dropped while sliding.
                destroyDelayHide();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Collapse is scheduled 500 ms after the slide ends; cancelling the animator also
                // ends it and runs this.
                startDelayHide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWmParams.x = (Integer) animation.getAnimatedValue();
                mWindowManager.updateViewLayout(MGFloatView.this, mWmParams);
            }
        });
        animator.start();
    }

    /*
        * 判断是否正在自动 "贴边" 移动
        * @return
        */
    private boolean isAnimating(){
        return animator.isRunning();
    }

    /**
     * Any exception from removing the view is printed and not rethrown.
     */
    private void removeFloatView() {
        try {
            // remove悬浮球
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startDelayHide(){
        mTimerHandler.sendEmptyMessageDelayed(HANDLER_TYPE_HIDE_LOGO, 500);
    }

    /**
     * A delay of zero or less schedules nothing.
     */
    private void startDelayHide(int amount) {
        if (amount > 0)
            mTimerHandler.sendEmptyMessageDelayed(HANDLER_TYPE_HIDE_LOGO, amount);
    }

    /**
     * Clears both timer messages, so it stops a pending edge slide as well as a pending collapse.
     */
    private void destroyDelayHide() {
        mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        mTimerHandler.removeMessages(HANDLER_TYPE_MOVE_MARGIN);
    }

    private void startDelayMove(){
        mTimerHandler.sendEmptyMessageDelayed(HANDLER_TYPE_MOVE_MARGIN, TIME_MOVE_TO_MARGIN);
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        // Hiding also cancels both timers, so a hidden ball is neither collapsed nor moved.
        setVisibility(View.GONE);
        destroyDelayHide();
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        setVisibility(View.VISIBLE);
        // The collapse to the arrow is scheduled 500 ms after showing.
        startDelayHide();
    }

    /**
     * 显示Logo
     * @param isRight
     */
    private void refreshFloatMenu(boolean isRight) {
        mImageView_leftRight.setVisibility(View.GONE);
        mIvFloatLogo.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams paramsFloatImage = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
        paramsFloatImage.setMargins(0, 0, 0, 0);
        // This alpha takes effect at the next updateViewLayout, such as a frame of the edge slide.
        mWmParams.alpha = 1.0f;
        if (isRight) {
            paramsFloatImage.gravity = Gravity.RIGHT;
        } else {
            paramsFloatImage.gravity = Gravity.LEFT;
        }
        mIvFloatLogo.setLayoutParams(paramsFloatImage);
    }

    /**
     * 显示“<”或“>”
     */
    private void refreshFloatMenu_Delay(boolean isRight) {
        // A negative margin on the side facing the edge pushes the arrow 13 px past the content's
        // edge.
        int pad = -13;
        mIvFloatLogo.setVisibility(View.GONE);
        mImageView_leftRight.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams paramsFloatImage
                = (FrameLayout.LayoutParams) mImageView_leftRight.getLayoutParams();
        paramsFloatImage.setMargins(0, 0, 0 ,0);
        // The 0.7 alpha is applied when the handler calls updateViewLayout right after this
        // method.
        mWmParams.alpha = 0.7f;
        if (isRight) {
            paramsFloatImage.setMargins(0, 0, pad, 0);
            paramsFloatImage.gravity = Gravity.RIGHT;
        } else {
            paramsFloatImage.setMargins(pad, 0, 0, 0);
            paramsFloatImage.gravity = Gravity.LEFT;
        }
        // The logo's last laid-out size is still returned after it is set GONE above, so the arrow
        // keeps the same footprint and the window does not shrink.
        paramsFloatImage.width = mIvFloatLogo.getWidth();
        paramsFloatImage.height = mIvFloatLogo.getHeight();
        mImageView_leftRight.setLayoutParams(paramsFloatImage);
    }

    /**
     * Bound to the constructing thread's looper; it runs the collapse and edge-slide steps that
     * the touch and animation code schedule by message.
     */
    final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        // Collapse swaps in the arrow for the current side, lays it out, pushes the params and
        // marks the ball collapsed so the next touch is consumed.
        if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
            mImageView_leftRight.setVisibility(View.VISIBLE);
            mIvFloatLogo.setVisibility(View.GONE);

            if (mIsRight) {
                mImageView_leftRight.setImageResource(CusRes.getInstance(mContext).getDrawableId("rallerel_sdk_mg_floatview_right"));
            } else {
                mImageView_leftRight.setImageResource(CusRes.getInstance(mContext).getDrawableId("rallerel_sdk_mg_floatview_left"));
            }
            refreshFloatMenu_Delay(mIsRight);
            mWindowManager.updateViewLayout(MGFloatView.this, mWmParams);
            isGiftClick = false;
        }
        if (msg.what == HANDLER_TYPE_MOVE_MARGIN) {
            movingToMargin();
        }

        super.handleMessage(msg);
        }
    };

    public void destroy(){
        // Order matters: cancelling first lets the animation's end callback post its collapse,
        // which hide then removes before the window is detached.
        if (animator != null) {
            animator.cancel();
        }
        hide();
        removeFloatView();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Screen size is re-read because width and height swap on rotation.
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        int currentX = mWmParams.x;
        int currentY = mWmParams.y;
        switch(newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:  //2
                // A ball on the right snaps to the new width, one on the left keeps its x, and y
                // is kept in both orientations.
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = currentY;
                }else{
                    mWmParams.x = currentX;
                    mWmParams.y = currentY;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT: //1
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = currentY;
                }else{
                    mWmParams.x = currentX;
                    mWmParams.y = currentY;
                }
                break;
            default:
                break;
        }
        // Other orientation values leave the params unchanged but still push them.
        mWindowManager.updateViewLayout(this, mWmParams);
    }

    public interface IOnGotoUserCenterListener {
        public void gotoUserCenter();
    }

    /**
     * Only one listener is held; a later call replaces it.
     */
    private IOnGotoUserCenterListener iOnGotoUserCenterListener;
    public void addOnGotoUserCenterListener(IOnGotoUserCenterListener listener) {
        this.iOnGotoUserCenterListener = listener;
    }
}
