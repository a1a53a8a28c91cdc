/*
 * Hosts a left slide-out menu over a content area, with the menu placed just below the content's
 * title bar. The child views are looked up once inflation finishes, and onMeasure sets the menu to
 * 60% of the display width. onSizeChanged then caches the measured sizes, and both onLayout and
 * showLeftMenu position the menu from those cached values. showLeftMenu toggles the shared
 * isShowLeftMenu flag and animates the menu's left edge between -left_width and 0.
 */
package com.dalvovel.safe.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvovel.safe.R;

public class MyFrameLayout extends FrameLayout {
    private LinearLayout ll_leftmenu;
    private RelativeLayout rl_content;
    private RelativeLayout rl_content_title;
    /**
     * Read by onLayout, so any relayout keeps the menu where the last toggle left it.
     */
    private boolean isShowLeftMenu = false;
    /**
     * These sizes are cached only in onSizeChanged and stay 0 until the first size change; until
     * then the menu has no width to slide.
     */
    private int left_width;
    private int left_height;
    private int content_width;
    private int content_height;
    private int titleHeight;

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获得左侧布局的高和宽
        left_height = ll_leftmenu.getMeasuredHeight();
        left_width = ll_leftmenu.getMeasuredWidth();

        // 获得主界面布局的高和宽
        content_height = rl_content.getMeasuredHeight();
        content_width = rl_content.getMeasuredWidth();

        titleHeight = rl_content_title.getMeasuredHeight();
    }

    public void showLeftMenu() {
        ValueAnimator va;
        if (isShowLeftMenu) {
            // Closing slides the left edge from 0 to -left_width. For example, a 648 px menu moves
            // from 0 to -648 over 300 ms.
            va = ValueAnimator.ofInt(0, -left_width);
        } else {
            va = ValueAnimator.ofInt(-left_width, 0);
        }
        // The flag flips before the animation runs, so a relayout during the animation snaps the
        // menu straight to its target position.
        isShowLeftMenu = !isShowLeftMenu;
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (Integer) animation.getAnimatedValue();
                // Each frame places the menu directly at the animated x without a full relayout,
                // keeping its top at titleHeight so it stays under the title bar.
                ll_leftmenu.layout(left, titleHeight, left + left_width,
                        left_height + titleHeight);
            }
        });
        va.start();
    }

    @Override
    protected void onFinishInflate() {
        // 布局加载完成后获取子控件
        ll_leftmenu = (LinearLayout) findViewById(R.id.ll_leftmenu);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rl_content_title = (RelativeLayout) findViewById(R.id.rl_content_title);
    }

    /**
     * The menu is laid out where isShowLeftMenu says: from x=0 when open, off screen with its
     * right edge at x=0 when closed. The content fills the layout from the origin.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // 摆放左侧布局
        int menuLeft = isShowLeftMenu ? 0 : -left_width;
        ll_leftmenu.layout(menuLeft, titleHeight, menuLeft + left_width, titleHeight
                + left_height);

        // The content uses its cached measured size rather than the bounds passed in.
        rl_content.layout(0, 0, content_width, content_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 左侧菜单宽度为屏幕宽度的60%
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = ll_leftmenu.getLayoutParams();
        // For example, a 1080 px wide display gives a 648 px menu. The children were already
        // measured by super.onMeasure with the previous params, so the new width applies on a
        // later measure pass.
        layoutParams.width = (int) (display.getWidth() * 0.6);
        ll_leftmenu.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
