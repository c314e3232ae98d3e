/*
 * Shows a draggable floating button over an activity inside a PopupWindow whose content is this
 * LinearLayout, and expands it into a toolbar of platform actions. getInstance builds one shared
 * instance: the constructor creates the popup, reads the screen size once, adds the toggle button
 * and attaches its touch listener. show() must then be called to place it on screen. Dragging the
 * button moves the popup, and a short tap opens the toolbar toward the screen's middle or hides it
 * again. Toolbar buttons go through onClick to LKKoreaPlatform, and destroyFloatingBar drops the
 * shared instance.
 */
package com.lk.oversea.ui.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lk.oversea.external.LKKoreaPlatform;
import com.lk.oversea.utils.LKUtils;

public class LkFloating extends LinearLayout implements View.OnClickListener {

    /**
     * Shared instance; it stays bound to the activity it was first built with until
     * destroyFloatingBar clears it.
     */
    private static LkFloating mInstanceFloating = null;
    PopupWindow popupWindow;
    Activity mActivity;

    ImageButton imgButton_toggle;
    RelativeLayout m_toolbar;

    /**
     * Screen size in pixels, read once in the constructor; show() uses the height and the tap
     * handler uses the width.
     */
    int widPixels = 0;
    int heightPixels = 0;

    /**
     * True while the toolbar is closed, so the next tap opens it; false while it is open.
     */
    boolean isShowToolbar = true;
    /**
     * Which half of the screen the last opening tap was on, used to pick the toolbar background.
     */
    boolean isRight = false;
    public static boolean isShow = true;

    /**
     * 获取单例类
     */
    public static LkFloating getInstance(Activity activity) {
        // Later calls return the existing bar and ignore the activity passed in.
        if (mInstanceFloating == null) {
            mInstanceFloating = new LkFloating(activity);
        }
        return mInstanceFloating;
    }

    private LkFloating(Activity activity) {
        super(activity);
        this.mActivity = activity;

        // The popup's content is this layout, sized to wrap its children, so it grows when the
        // toolbar is added.
        popupWindow = new PopupWindow(LkFloating.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        DisplayMetrics dm = this.mActivity.getResources().getDisplayMetrics();
        this.widPixels = dm.widthPixels;
        this.heightPixels = dm.heightPixels;

        // addIconView must run before initPopup, which attaches the touch listener to the button
        // it creates.
        addIconView();
        initPopup();

    }

    public void show() {
        View root = this.mActivity.findViewById(android.R.id.content);

        if (popupWindow != null) {
            // Placed at the left edge, halfway down; for example, a 1920-pixel-high screen gives y
            // = 960.
            popupWindow.showAtLocation(root, Gravity.NO_GRAVITY, 0, heightPixels / 2);
        }
    }

    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * 设置toggle按钮
     */
    private void addIconView() {
        imgButton_toggle = new ImageButton(getContext());
        imgButton_toggle.setTag("lk_sdk_floating_toggle_button");
        imgButton_toggle.setPadding(0, 0, 0, 0);
        imgButton_toggle.setBackgroundColor(Color.TRANSPARENT);
        imgButton_toggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgButton_toggle.setImageResource(LKUtils.getDrawableId(mActivity, "lk_sdk_floating_toggle_button"));

        // Square button, using the bar height dimension for both sides.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LKUtils.getDimenValue(mActivity, "lk_oversea_floating_bar_height"), LKUtils.getDimenValue(mActivity, "lk_oversea_floating_bar_height"));
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        /**
         * 默认xy坐标为左侧，顶部，距像素
         */
        lp.setMargins(0, 0, 0, 0);

        this.addView(imgButton_toggle, lp);
    }

    /**
     * 工具栏
     */
    private void addToobarView() {
        // The four toolbar buttons are found by tag, and onClick tells them apart by the same
        // tags.
        View v = this.inflate(getContext(), LKUtils.getResLayoutId(mActivity, "lk_oversea_floating_main_ui"), null);
        v.findViewWithTag("lk_sdk_floating_usercenter_btn").setOnClickListener(this);
        v.findViewWithTag("lk_sdk_floating_forum_btn").setOnClickListener(this);
        v.findViewWithTag("lk_sdk_floating_service_btn").setOnClickListener(this);
        v.findViewWithTag("lk_sdk_floating_hide_btn").setOnClickListener(this);

        m_toolbar = new RelativeLayout(getContext());
        m_toolbar.setBackgroundColor(Color.TRANSPARENT);

        if (isRight)
            v.setBackgroundResource(LKUtils.getDrawableId(mActivity, "lk_sdk_floating_view_toolbar_bg_right"));
        else
            v.setBackgroundResource(LKUtils.getDrawableId(mActivity, "lk_sdk_floating_view_toolbar_bg_left"));

        // The inflated view is wrapped in a transparent RelativeLayout so it can be centred
        // vertically like the button.
        m_toolbar.addView(v);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                LKUtils.getDimenValue(mActivity, "lk_oversea_floating_bar_height"));
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        /**
         * 默认xy坐标为左侧，顶部，距像素
         */
        lp.setMargins(0, 0, 0, 0);

        this.addView(m_toolbar, lp);
    }

    /**
     * Only clears references and does not dismiss the popup; afterwards dismiss() does nothing, so
     * call dismiss first. The next getInstance builds a new bar.
     */
    public void destroyFloatingBar() {
        popupWindow = null;
        m_toolbar = null;
        imgButton_toggle = null;
        mInstanceFloating = null;
        System.gc();
    }

    /**
     * 窗口移动 -OnTouch
     */
    @SuppressWarnings("deprecation")
    private void initPopup() {
        // Uses raw screen coordinates, so the popup's own movement does not shift the values.
        imgButton_toggle.setOnTouchListener(new OnTouchListener() {
            // 起点坐标
            float startX;
            float startY;

            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        /**
                         * 获取按下时坐标
                         */
                        startX = event.getRawX();
                        startY = event.getRawY();

                        Log.d("LK_Platform", "startX:" + startX + ";startY:" + startY);

                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        int endX = (int) event.getRawX();
                        // The popup moves only after the finger has gone more than half the button
                        // size from the down point. For example, with a 48-pixel button, a
                        // 30-pixel move passes 24 and moves the popup.
                        int endY = (int) event.getRawY();

                        /**
                         * 移动像素大于一半的icon宽度或高度
                         * 才更新 popwindow的view的坐标
                         */
                        if ((Math.abs(startY - event.getRawY()) > v.getHeight() / 2)
                                || (Math.abs(startX - event.getRawX()) > v.getWidth() / 2)) {
                            // The popup's top-left corner is put under the finger, keeping the
                            // current size.
                            popupWindow.update(endX, endY, popupWindow.getWidth(), popupWindow.getHeight());
                        }

                    }
                    break;
                    case MotionEvent.ACTION_UP: {

                        // This counts as a tap when both axes moved less than one icon size.
                        if ((Math.abs(event.getRawX() - startX) < v.getWidth())
                                && (Math.abs(event.getRawY() - startY) < v.getHeight()))
                        // 移动距离小，视为点击
                        {

                            // A release counts as a tap when each axis moved less than a full
                            // button size. With a 48-pixel button, a 30-pixel drag both moves the
                            // popup and toggles the toolbar.
                            if (isShowToolbar) {
                                /**
                                 * 在activity右侧 icon x坐标中间值 之后 向左展开
                                 */
                                if (event.getRawX() >= (widPixels / 2)) {
                                    isRight = true;
                                    // The old button is hidden but stays in the layout. A new
                                    // button is added after the toolbar, so the toolbar sits to
                                    // the button's left. initPopup is needed because the new
                                    // button has no touch listener yet.
                                    imgButton_toggle.setVisibility(View.GONE);
                                    imgButton_toggle = null;
                                    addToobarView();
                                    addIconView();
                                    initPopup();
                                    // The new button needs its own image level, because the hidden
                                    // one was replaced.
                                    imgButton_toggle.setImageLevel(3);
                                }
                                /**
                                 * 在activity左侧 icon x坐标中间值 之前 向右展开
                                 */
                                else {
                                    isRight = false;
                                    imgButton_toggle.setImageLevel(2);
                                    // Added after the existing button, so the toolbar opens to its
                                    // right.
                                    addToobarView();
                                }

                                isShowToolbar = false;
                            } else {
                                imgButton_toggle.setImageLevel(1);
                                // Closing only hides the toolbar; the next opening adds a new
                                // toolbar view.
                                m_toolbar.setVisibility(View.GONE);
                                isShowToolbar = true;
                            }
                        }
                    }
                    break;
                }
                return true;
            }
        });

    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {

        // Dispatch by the tag set on each toolbar button in addToobarView.
        if (v.getTag().equals("lk_sdk_floating_usercenter_btn")) {
            LKKoreaPlatform.getInstance().userCenter(mActivity);
        } else if (v.getTag().equals("lk_sdk_floating_forum_btn")) {
            LKKoreaPlatform.getInstance().form(mActivity);
        } else if (v.getTag().equals("lk_sdk_floating_service_btn")) {
            LKKoreaPlatform.getInstance().service(mActivity);
        } else if (v.getTag().equals("lk_sdk_floating_hide_btn")) {
            // A static flag set before the platform hides the bar, so other code can read that the
            // user hid it.
            LkFloating.isShow = false;
            LKKoreaPlatform.getInstance().dimiss();
        }

    }

}
