/*
 * Scrolls itself sideways to uncover a menu. The first child fills the width and the other
 * children sit past its right edge. dispatchTouchEvent turns a mostly horizontal drag beyond the
 * touch slop into scrollX, clamped to 0..menuWidth. On release it animates open when more than
 * half the menu shows, and closed otherwise.
 */
package com.mcxtzhang.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.lorvorio.srms.cheminventory.R;

/**
 * Stand-in for swipemenulib's SwipeMenuLayout (not served by any registry).
 * The first child is the content and fills the width; the other children are the menu, laid out
 * to the right of it and revealed by a left swipe. Every caller asks for that mode (ios off, left
 * swipe on), so it is the only one built: setIos / setLeftSwipe and app:ios / app:leftSwipe are
 * accepted and change nothing. XML attr: app:swipeEnable (default true).
 */
public class SwipeMenuLayout extends ViewGroup {

    private boolean swipeEnable = true;

    private final int touchSlop;
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
        swipeEnable = ta.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true);
        ta.recycle();
    }

    public SwipeMenuLayout setIos(boolean ios) {
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        return this;
    }

    /** Turning swipe off also closes an open menu (rows are reused by lists). */
    public SwipeMenuLayout setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                int hSpec = child.getLayoutParams().height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec;
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), hSpec);
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int x = width;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (i == 0) {
                child.layout(0, 0, width, ch);
            } else {
                child.layout(x, 0, x + cw, ch);
                x += cw;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            // On touch down the library closes the row it last opened if that row is a different
            // one. This stub keeps no link between rows, so several rows can stay open at once.
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                cancelAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getRawX();
                if (!dragging && Math.abs(x - downX) > touchSlop
                        && Math.abs(x - downX) > Math.abs(ev.getRawY() - downY)) {
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    scrollTo(clamp(getScrollX() + (int) (lastX - x)), 0);
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (getScrollX() > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                    super.dispatchTouchEvent(ev);
                    dragging = false;
                    return true;
                }
                boolean onMenu = getScrollX() != 0 && !isOnContent(ev.getX());
                boolean handled = super.dispatchTouchEvent(ev);
                if (onMenu && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The menu button's click is already posted; close the row behind it.
                    smoothClose();
                }
                return handled;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnable) {
            if (dragging) {
                return true;
            }
            // A tap on the content of an open row only closes the menu.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getScrollX() != 0 && isOnContent(ev.getX())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && !dragging && getScrollX() != 0) {
                smoothClose();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void smoothOpen() {
        animateTo(menuWidth);
    }

    public void smoothClose() {
        animateTo(0);
    }

    public void quickClose() {
        cancelAnimation();
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        quickClose();
        super.onDetachedFromWindow();
    }

    private boolean isOnContent(float x) {
        float cx = x + getScrollX();
        return cx >= 0 && cx < getWidth();
    }

    private int clamp(int scrollX) {
        return Math.max(0, Math.min(menuWidth, scrollX));
    }

    private void animateTo(int target) {
        cancelAnimation();
        if (getScrollX() == target) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
