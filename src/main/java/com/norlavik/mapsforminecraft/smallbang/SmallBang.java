/*
 * Plays a one-off burst effect over an activity. attach2Window adds a full-size transparent
 * overlay to the content frame, and bang then scales the target view up from 0.2 while a 500 ms
 * value animator moves a progress value from 0 to 1. Each progress update triggers a redraw, and
 * onDraw turns the progress into a growing, fading ring of dots. When the run ends the overlay
 * takes itself out of its parent.
 */
package com.norlavik.mapsforminecraft.smallbang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;

/**
 * A view laid over the activity's content that plays one short burst around another view: the view
 * springs back from small while a ring of dots spreads out and fades. It removes itself when done.
 */
public class SmallBang extends View {
    private static final int DOTS = 8;
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.MAGENTA, Color.CYAN};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by bang and read by onDraw: the target's centre in this overlay's coordinates, the size
     * the ring scales from, and the animation's 0 to 1 progress.
     */
    private float mCenterX, mCenterY, mMaxRadius, mProgress;

    private SmallBang(Context context) {
        super(context);
    }

    public static SmallBang attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        SmallBang smallBang = new SmallBang(activity);
        root.addView(smallBang, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    public void bang(final View view) {
        int[] target = new int[2];
        int[] self = new int[2];
        view.getLocationOnScreen(target);
        getLocationOnScreen(self);
        // Both screen positions are subtracted to get the target's centre inside the overlay; e.g.
        // a 100x60 target at (300, 800) with the overlay at (0, 150) gives a centre of (350, 680).
        mCenterX = target[0] - self[0] + view.getWidth() / 2f;
        mCenterY = target[1] - self[1] + view.getHeight() / 2f;
        mMaxRadius = Math.max(view.getWidth(), view.getHeight());

        view.setScaleX(0.2f);
        view.setScaleY(0.2f);
        // Tension 3 carries the scale past 1 before it settles, which gives the spring.
        view.animate().scaleX(1f).scaleY(1f).setDuration(400).setInterpolator(new OvershootInterpolator(3f)).start();

        ValueAnimator burst = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        burst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        burst.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) getParent()).removeView(SmallBang.this);
            }
        });
        burst.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring grows from half to one and a half times mMaxRadius while each dot shrinks from
        // an eighth of it to zero and fades out; e.g. mMaxRadius 100 at progress 0.5 gives dots of
        // radius 6.25 at distance 100 with alpha 127.
        float radius = mMaxRadius * (0.5f + mProgress);
        float dot = mMaxRadius / 8f * (1f - mProgress);
        for (int i = 0; i < DOTS; i++) {
            // Eight dots sit 45 degrees apart and go through the four colours twice.
            double angle = 2 * Math.PI * i / DOTS;
            mPaint.setColor(COLORS[i % COLORS.length]);
            mPaint.setAlpha((int) (255 * (1f - mProgress)));
            canvas.drawCircle(mCenterX + (float) (radius * Math.cos(angle)),
                    mCenterY + (float) (radius * Math.sin(angle)), dot, mPaint);
        }
    }
}
