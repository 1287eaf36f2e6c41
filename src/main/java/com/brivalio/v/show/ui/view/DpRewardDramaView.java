/*
 * Shows a draggable floating reward button, attached to the host activity's window through
 * WindowManager, whose ring fills over a timed lap and whose "done/total" counter tracks completed
 * laps. The constructor inflates the layout and attaches it at once, and initData supplies the lap
 * length, lap count, laps already done and reward switch that the timers read. Callers drive it
 * through setDpStatus: status 1 runs the lap countdown, status 0 pauses it, and a finished lap
 * moves the status to 2 and advances the counter. When every lap is done, a tip and a pulse
 * animation appear, and the reward is claimed by tapping or, if enabled, by a five second timer
 * through the listener. hideView, resumeWithActivity and onDestroy detach, reattach and finally
 * drop the window view.
 */
package com.brivalio.v.show.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.view.ShapeTextView;
import com.jingling.common.bean.HomePageBean;
import com.jingling.common.widget.CustomCircleProgressBar;
import com.brivalio.v.show.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import unnamed.ClickHelper;
import unnamed.DailyClickAspect;
import unnamed.DpRewardDramaListener;
import unnamed.LogHelper;
import unnamed.MainThreadUtil;
import unnamed.SafeRunnable;
import unnamed.ScreenUtil;
import unnamed.ToastHelper;

/**
 * Receives the tap on the content layout and only allows claiming once every lap is complete.
 */
public class DpRewardDramaView implements View.OnClickListener {

    private View contentLay;
    private ImageView redPacketImg;
    private ImageView animationView;
    private LottieAnimationView lottieView;
    private CustomCircleProgressBar progressBar;
    private TextView progressNumText;          //进度数字，例如 1/3
    private TextView tipsText;                 //提示
    private ShapeTextView endProgressText;     //完成提示
    private TextView addGoldAnimText;          //加金动画
    private Animation buttonAnimation = null;

    //当前状态
    private int dpStatus;
    /**
     * Copied from the bean; a value of 0 makes startTipsTimer return early, so the reward is then
     * claimed only by tapping.
     */
    private int rewardSwitch;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Shared between initWindow and the touch listener, which rewrites x and y on every event
     * before deciding whether to move the window.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private float downX;
    private float downY;
    /**
     * Cached when the window is attached and used to turn the finger's raw x into an offset from
     * the right edge.
     */
    private int screenWidth;
    /**
     * A value of zero or less makes initWindow fall back to its default position.
     */
    private int savedX;
    private int lastY;

    private ObjectAnimator progressAnimator;
    private ObjectAnimator textAnimator;

    private CountDownTimer circleTimer;
    private CountDownTimer tipsTimer;
    // 单圈倒计时时长 单位秒
    private int zqjTime;
    // 当前转圈进度
    private int circlesDone;
    // 总的圈数
    private int totalCircles;
    /**
     * Kept between pauses so a restarted lap continues where it stopped instead of starting over;
     * reset to a full lap by initData and resetView.
     */
    private long remainingMillis;
    /**
     * Guards startTipsTimer so the auto-claim countdown is not restarted while one is already
     * pending.
     */
    private boolean endTimerRunning;
    // 当前运行状态
    private boolean circleTimerRunning;

    private View rootView;
    private DpRewardDramaListener callback;
    private Activity activity;

    private OrientationEventListener orientationListener;

    /**
     * The activity must be non-null, or nothing is inflated and no window is attached.
     */
    public DpRewardDramaView(Activity context, DpRewardDramaListener callback) {
        this.activity = context;
        this.callback = callback;
        initViews();
    }

    private void initViews() {
        if (activity == null) return;
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_dp_reward_drama, null);
        contentLay = rootView.findViewById(R.id.contentLay);
        redPacketImg = rootView.findViewById(R.id.red_packet_img);

        animationView = rootView.findViewById(R.id.animation_view);
        progressBar = rootView.findViewById(R.id.progressbar);
        progressNumText = rootView.findViewById(R.id.progressNumTv);
        tipsText = rootView.findViewById(R.id.tipsTextTv);
        endProgressText = rootView.findViewById(R.id.endProgressTv);
        addGoldAnimText = rootView.findViewById(R.id.addGoldAnimXTv);
        tipsText.setText(Html.fromHtml(activity.getString(R.string.home_reward_tips), Html.FROM_HTML_MODE_COMPACT));

        // Starts in the default state, so the first setDpStatus(-1) is ignored as unchanged and
        // does not reset the view.
        dpStatus = -1;
        initTextAnimator();
        initWindow(false);
    }

    /**
     * 挂载悬浮窗
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initWindow(boolean btnAnim) {
        // Returns when already attached (windowManager set) or after onDestroy (rootView cleared),
        // so the view is never added twice.
        if (this.windowManager != null || rootView == null) return;
        screenWidth = ScreenUtil.getScreenWidth(activity);
        layoutParams = new WindowManager.LayoutParams();

        windowManager = activity.getWindowManager();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Gravity is RIGHT|TOP, so x counts from the right edge: with screenWidth 1080 and no
        // saved x, the button sits 36 px from the right edge.
        this.layoutParams.x = savedX <= 0 ? screenWidth / 30 : savedX;
        this.layoutParams.y = lastY <= 0 ? ScreenUtil.getScreenHeight(activity) / 2 : lastY;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Measuring with UNSPECIFIED specs fills getMeasuredWidth and getMeasuredHeight, which the
        // touch listener uses to centre the view on the finger.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        try {
            Log.e("DpRewardDramaView", "initView addView mRootLay mContext = " + activity);
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DpRewardDramaView", "initView addView Exception  e = " + e.getMessage());
        }
        //记录触摸坐标
        contentLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float mNowX = event.getRawX();
                float mNowY = event.getRawY();
                // RIGHT gravity: x counts from the right edge.
                layoutParams.x = screenWidth - (int) event.getRawX() - rootView.getMeasuredWidth() / 2;
                layoutParams.y = (int) event.getRawY() - rootView.getMeasuredHeight() / 2 - 25;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = mNowX;
                        lastTouchY = mNowY;
                        //按下时 记录当前坐标
                        downX = mNowX;
                        downY = mNowY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastTouchX = mNowX;
                        lastTouchY = mNowY;
                        // Only MOVE applies the new position; DOWN just records coordinates, so a
                        // plain tap does not shift the window.
                        windowManager.updateViewLayout(rootView, layoutParams);
                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener still
                // receives taps.
                return false;
            }
        });
        //点击
        contentLay.setOnClickListener(this);

        // When reattaching after resume, the pulse is replayed only if a lap had just finished
        // (status 2 or 3).
        if (btnAnim && (dpStatus == 2 || dpStatus == 3)) {
            playButtonAnimation();
        }
    }

    private void resetView() {
        LogHelper.d("DpRewardDramaView", "---resetView---");
        setCircleProgress(0);
        // Restores a full lap so the next startCircleTimer counts the whole zqjTime again.
        remainingMillis = zqjTime * 1000;

        //正常状态
        if (progressNumText != null) {
            progressNumText.setVisibility(View.GONE);
            progressNumText.setText(circlesDone + "/" + totalCircles);

        }
        if (redPacketImg != null) {
            redPacketImg.setVisibility(View.VISIBLE);
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
        if (animationView != null) {
            animationView.setVisibility(View.GONE);
        }
        if (tipsText != null) {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * 更新圆环进度
     */
    private void setCircleProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgressNormal(progress);
        }
    }

    /**
     * 开启定时器
     */
    private void startCircleTimer() {
        if (circleTimerRunning) {
            return;
        }
        // Cancels any leftover timer before creating a new one, so only one countdown ever writes
        // remainingMillis.
        stopCircleTimer();
        circleTimerRunning = true;
        //每100ms回调
        circleTimer = new CountDownTimer(remainingMillis, 100) {
            @Override
            public void onTick(long l) {
                // Timer callbacks can arrive after the activity finishes, so they stop touching
                // views at that point.
                if (isActivityGone()) return;
                remainingMillis = l; // 更新剩余时间
                // Progress is the elapsed share of a full lap: zqjTime 10 and l = 2500 give (10000
                // - 2500) / 10000 * 100 = 75.
                int countTime = (int) ((zqjTime * 1000f - l) / (zqjTime * 1000f) * 100);
                setCircleProgress(countTime);
            }

            @Override
            public void onFinish() {
                if (isActivityGone()) return;
                //圆环进度 倒计时完成
                remainingMillis = 0;
                stopCircleTimer();
                //重置状态后直接切换到单次结束
                dpStatus = -1;
                setDpStatus(2);
            }
        };
        circleTimer.start();
    }

    private void startTipsTimer() {
        if (endTimerRunning || rewardSwitch == 0) {
            return;
        }
        //完成所有圈数时 开启定时器 5s后直接回调
        stopTipsTimer();
        endTimerRunning = true;
        //每1s回调
        tipsTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (isActivityGone()) return;
                stopTipsTimer();
                if (callback != null) {
                    callback.onClaimReward();
                }
            }
        };
        tipsTimer.start();
    }

    private void stopCircleTimer() {
        circleTimerRunning = false;
        if (circleTimer != null) {
            circleTimer.cancel();
            circleTimer = null;
        }

    }

    private void stopTipsTimer() {
        endTimerRunning = false;
        if (tipsTimer != null) {
            tipsTimer.cancel();
            tipsTimer = null;
        }
    }

    private boolean isActivityGone() {
        return (activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * 初始化动画
     */
    private void initTextAnimator() {
        // Moves the gold text down 80 px over 600 ms; the listener shows the text when the run
        // starts and hides it again when it ends.
        if (textAnimator == null) {
            textAnimator = ObjectAnimator.ofFloat(addGoldAnimText, "translationY", 0, 80f);
            textAnimator.setDuration(600);
            textAnimator.setInterpolator(new LinearInterpolator());
        }
        textAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isActivityGone() || addGoldAnimText == null) return;
                addGoldAnimText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isActivityGone()) return;
                if (addGoldAnimText != null) {
                    addGoldAnimText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 增加一圈
     */
    private void advanceCircle() {
        // 更新完成圈数
        circlesDone = Math.min(++circlesDone, totalCircles);
        // 更新圈数进度显示（如"5/10"）
        if (progressNumText != null) {
            // With no laps configured the counter is hidden, and because circlesDone clamps to 0
            // it equals totalCircles and the completion branch runs.
            if (totalCircles <= 0) {
                progressNumText.setVisibility(View.GONE);
            }
            progressNumText.setText(circlesDone + "/" + totalCircles);
        }
        // 检查是否完成所有圈数
        if (circlesDone == totalCircles) {
            setCircleProgress(100);
            if (progressNumText != null) {
                progressNumText.setVisibility(View.GONE);
            }
            if (endProgressText !=null) {
                endProgressText.setVisibility(View.VISIBLE);
            }
            if (tipsText != null) {
                tipsText.setVisibility(View.VISIBLE);
                MainThreadUtil.postDelayed(new SafeRunnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) return;
                        playButtonAnimation();
                        if (tipsText != null) {
                            tipsText.setVisibility(View.GONE);
                        }
                    }
                }, 3 * 1000);
            }
            startTipsTimer();
        } else {
            // Laps before the last only notify the listener; the ring itself is reset by
            // setDpStatus(-1) when the next lap begins.
            if (callback != null) {
                callback.onCircleComplete();
            }
        }
    }

    private static JoinPoint.StaticPart onClickJoinPoint;

    /**
     * Builds the static join point description once when the class loads; onClick pairs it with
     * each call's target and view.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("DpRewardDramaView.java", DpRewardDramaView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivalio.v.show.ui.view.DpRewardDramaView", "android.view.View", "v", "", "void"), 703);
    }

    static {
        initJoinPoint();
    }

    /**
     * 点击领取
     */
    @Override
    public void onClick(View v) {
        // The click is wrapped with its arguments into a closure and passed to the aspect's
        // punchCard method; onClickBody holds the actual click logic.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        // 现在这个 onClick 方法被“绑”上了一个切面
        // 交给切面的 punchCard 方法处理
        DailyClickAspect aspect = DailyClickAspect.aspectOf();
        aspect.punchCard(
                new DpRewardDramaViewClosure(
                        new Object[]{this, v, joinPoint}
                ).linkClosureAndJoinPoint(0x11010)
        );
    }
    static final void onClickBody(DpRewardDramaView dpRewardDramaView, View view, JoinPoint joinPoint) {
        // Returns quietly when ClickHelper.canClick() is false.
        if (!ClickHelper.canClick()) return;
        // Only status 2 with all laps done allows claiming; status 3 or an unfinished count shows
        // the toast with the required number of laps.
        if (dpRewardDramaView.dpStatus == 2 && dpRewardDramaView.circlesDone == dpRewardDramaView.totalCircles) {
            //可以领取
            if (dpRewardDramaView.callback != null) {
                // Cancelling the auto-claim timer first stops it from calling onClaimReward a
                // second time after this tap.
                dpRewardDramaView.stopTipsTimer();
                dpRewardDramaView.callback.onClaimReward();
            }
        } else {
            ToastHelper.show("转满" + dpRewardDramaView.totalCircles + "圈即可领取奖励哦～");
        }
    }

    private void playButtonAnimation() {
        // The pulse stays attached to contentLay until setDpStatus moves to -1 or 4, which cancels
        // it and detaches it.
        buttonAnimation = AnimationUtils.loadAnimation(contentLay.getContext(), R.anim.btn_scale_anim);
        contentLay.setAnimation(buttonAnimation);
        buttonAnimation.start();
    }

    public void setDpStatus(int status) {
        // The equality check comes first, so repeating -1 or 4 leaves a running pulse in place.
        if (dpStatus == status) {
            return;
        }
        if (status == -1 || status == 4) {
            if (buttonAnimation != null) {
                buttonAnimation.cancel();
                buttonAnimation = null;
                contentLay.setAnimation(null);
            }
        }
        // 单次结束后不再接受暂停或开始
        if (dpStatus == 2 && (status == 0 || status == 1)) {
            return;
        }
        LogHelper.d("DpRewardDramaView", "---setDpStatus---status==" + status);
        dpStatus = status;
        switch (dpStatus) {
            // Clearing circlesDone before resetView makes the hidden counter text read "0/total".
            case -1://默认
                circlesDone = 0;
                resetView();
                break;
            case 0://暂停
                pauseCircleProgress();
                break;
            case 1://开始
                startCircleProgress();
                break;
            case 2://单次结束
                advanceCircle();
                break;
            case 3://单次结束
                advanceCircle();
                break;
            case 4://最后结束
                resetView();
                break;
        }
    }

    /**
     * 暂停
     */
    private void pauseCircleProgress() {
        LogHelper.d("DpRewardDramaView", "---pauseCircleProgress---");
        stopCircleTimer();
        stopTipsTimer();
    }

    /**
     * 开始累计进度
     */
    private void startCircleProgress() {
        LogHelper.d("DpRewardDramaView", "---startCircleProgress---");
        // 如果已完成所有圈数，则不再开始新的计时
        if (remainingMillis <= 0 && circlesDone == totalCircles) {
            setDpStatus(2);
            return;
        }
        startCircleTimer();
    }

    /**
     * 隐藏view
     */
    public void hideView() {
        try {
            Log.e("DpRewardDramaView", "hideView  mWindowManager = " + windowManager + " mRootView = " + rootView);
            if (windowManager != null && rootView != null) {
                // Clearing only windowManager keeps rootView, so resumeWithActivity can attach the
                // same view again through initWindow.
                windowManager.removeViewImmediate(rootView);
                windowManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DpRewardDramaView", "hideView Exception = " + e.getMessage());
        }
    }

    /**
     * 初始化参数
     */
    public void initData(HomePageBean bean) {
        LogHelper.d("DpRewardDramaView", "---initData---");
        // These values must be set before status 1; the int product zqjTime * 1000 is the starting
        // remaining time, for example 15 s giving 15000 ms.
        zqjTime = bean.getZqj_time();
        totalCircles = bean.getZqj_num();
        // Laps already done come from the bean, so progress can continue from a previous count.
        circlesDone = bean.getCircles_num();
        remainingMillis = zqjTime * 1000;
        rewardSwitch = bean.getZj_kai_guan();
    }

    private void removeRootView() {
        if (windowManager != null && rootView != null) {
            windowManager.removeViewImmediate(rootView);
            // Clearing rootView as well makes any later initWindow return early, so nothing is
            // reattached after destruction.
            rootView = null;
            windowManager = null;
        }
    }

    public void onDestroy() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        // removeViewImmediate throws if the view is not attached, so the exception is caught and
        // only printed.
        try {
            removeRootView();
            LogHelper.e("DpRewardDramaView", "onDestroy removeView mRootLay ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复后挂载悬浮窗
     */
    public void resumeWithActivity(FragmentActivity activity) {
        try {
            // Switching to the new activity matters because initWindow uses its WindowManager and
            // screen size, and the timers use it for the gone check.
            this.activity = activity;
            initWindow(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDpStatus() {
        return dpStatus;
    }
}
