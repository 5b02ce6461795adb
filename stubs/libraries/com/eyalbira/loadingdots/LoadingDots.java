// Small stand-in for the LoadingDots widget (com.eyalbira.loadingdots): no registry serves that
// library in the form the code imports.
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * A row of three dots that light up one after the other while the view is shown. The code only
 * shows and hides it, so it takes no attributes of its own.
 */
public class LoadingDots extends LinearLayout {

    private static final int DOTS_COUNT = 3;
    private static final long STEP_MS = 250;

    private final View[] mDots = new View[DOTS_COUNT];
    private int mActive = 0;
    private boolean mRunning = false;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mActive = (mActive + 1) % DOTS_COUNT;
            showActive();
            if (mRunning) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public LoadingDots(Context context) {
        this(context, null);
    }

    /**
     * Only the platform's own attributes reach super here; the library's styling attributes (dot
     * count, colour, size, spacing, timing) are ignored, so there are always three grey 8dp dots,
     * and they fade in turn rather than jumping as the library's do.
     */
    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < DOTS_COUNT; i++) {
            View dot = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.GRAY);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
            mDots[i] = dot;
        }
        showActive();
    }

    private void showActive() {
        for (int i = 0; i < DOTS_COUNT; i++) {
            mDots[i].setAlpha(i == mActive ? 1f : 0.3f);
        }
    }

    private void updateRunning() {
        setRunning(isAttachedToWindow() && isShown());
    }

    private void setRunning(boolean run) {
        if (run && !mRunning) {
            mRunning = true;
            postDelayed(mStep, STEP_MS);
        } else if (!run && mRunning) {
            mRunning = false;
            removeCallbacks(mStep);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setRunning(false);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }
}
