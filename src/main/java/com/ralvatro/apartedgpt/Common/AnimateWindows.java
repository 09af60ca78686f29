package com.ralvatro.apartedgpt.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Small view animations: a list sliding in from the left, and a press effect on buttons.
 */
public class AnimateWindows {

    private Context context;

    public AnimateWindows(Context context) {
        this.context = context;
    }

    /**
     * The view is made visible before the animation starts, so a GONE view slides in instead of
     * staying hidden.
     */
    public void animSliceInFromLeft(View view) {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the button a little while it is pressed. The listener returns false, so the
     * button still gets the touch and its click.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setAnimationButton(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press scales the button to 90% in 100 ms. Release or cancel brings it back to
                // full size, so an aborted touch does not leave it shrunk.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                }
                return false;
            }
        });
    }
}
