/*
 * Shows a draggable icon in a PopupWindow over the activity's content and routes taps on it to
 * PlatformState. getInstance builds one shared instance on first use. The constructor reads the
 * screen size, creates the icon button, then attaches its touch handler. show places the popup at
 * the left edge, a third of the way down the screen. Touch moves drag it, and every release calls
 * PlatformState.setCafeFloatingBar. destroyFloatingBar drops the references so that the next
 * getInstance builds a new instance.
 */
package com.taltevel.helper;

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

import com.lk.oversea.utils.LKUtils;
import com.taltevel.channel.PlatformState;

public class LkCafeFloating extends LinearLayout{
	
	/**
	 * Shared by every getInstance caller; reset to null only by destroyFloatingBar.
	 */
	private static LkCafeFloating mInstanceFloating = null;
	Activity mActivity;
	PopupWindow popupWindow;
	
	public static boolean isShow = true;
	/**
	 * Read once in the constructor from display metrics; show uses heightPixels for the popup's
	 * vertical offset.
	 */
	int widPixels = 0;
	int heightPixels =0;
	boolean isShowFloatingBar = true;
	
	boolean isRightSide = false;
	
	ImageButton floatingButton ;
	RelativeLayout floatingBarLayout;
	
	/**
	 * addIconView must run before initPopup, because initPopup attaches the touch listener to
	 * floatingButton, which is still null until addIconView creates it.
	 */
	private LkCafeFloating(Activity activity) {
		super(activity);
		mActivity = activity;
		// The popup's content is this layout itself, wrapped to the icon's size.
		popupWindow = new PopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(false);
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		widPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		addIconView();
		initPopup();
	}
	
	/**
	 * The activity argument is used only on the first call; later calls return the existing
	 * instance whatever activity they pass.
	 */
	public static LkCafeFloating getInstance(Activity activity){
		if(mInstanceFloating == null){
			mInstanceFloating = new LkCafeFloating(activity);
	     }
	    return mInstanceFloating;
	}
	
	/**
	 * 展示广告栏
	 */
	public void show(){
		// The content view supplies the window the popup attaches to. With NO_GRAVITY the offsets
		// are screen coordinates: on a 1920-pixel-high screen the popup's top-left lands at (0,
		// 640).
		View rootview = mActivity.findViewById(android.R.id.content);
		if(popupWindow != null)
			popupWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, heightPixels/3);
	}
	
	/**
	 * 关闭广告栏
	 */
	public void dismiss(){
		// After destroyFloatingBar, popupWindow is null, so this and show do nothing.
		if(popupWindow != null)
			popupWindow.dismiss();
	}
	

	/*
	 * 初始化广告栏图标
	 */
	private void addIconView(){
	    floatingButton = new ImageButton(this.getContext());
	    floatingButton.setPadding(0, 0, 0, 0);
	    floatingButton.setBackgroundColor(Color.TRANSPARENT);
	    floatingButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    floatingButton.setImageResource(LKUtils.getDrawableId(mActivity, "lk_cafe"));
	    // The same dimen is used for width and height, so the button is square.
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LKUtils.getDimenValue(mActivity, "lk_oversea_floating_bar_height"),LKUtils.getDimenValue(mActivity, "lk_oversea_floating_bar_height"));
	    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    layoutParams.setMargins(0, 0, 0, 0);
	    this.addView(floatingButton, layoutParams);
	}
	
	/**
	 * 销毁对象
	 */
	public void destroyFloatingBar(){
	    // Only references are cleared here; the popup is not dismissed.
	    popupWindow = null;  
	    floatingBarLayout =null;
        floatingButton=null;
        mInstanceFloating = null;
        System.gc();
	}
	
	  private void initPopup(){
	    	floatingButton.setOnTouchListener(new OnTouchListener() {

				
				// Raw screen position of the latest ACTION_DOWN, kept between events so that later
				// ACTION_MOVE events can measure distance from it.
				float startX;
				float startY;
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						//获得开始的触摸位置
					    startX = event.getRawX();
						startY = event.getRawY();
						Log.d("LK_Platform","startX:"+startX+";startY:"+startY);
						break;
					case MotionEvent.ACTION_MOVE:
						Log.d("LK_Platform","ACTION_MOVE-------------");
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						//移动量超过控件一半时，才把悬浮窗移到触摸位置
						if(Math.abs(startY - event.getRawY())> view.getHeight()/2 || Math.abs(startX - event.getRawX())> view.getWidth()/2){
							// Raw x and y become the popup's new top-left; passing the current
							// width and height keeps its size unchanged.
							popupWindow.update(x, y, popupWindow.getWidth(), popupWindow.getHeight());
						}
						break;
					case MotionEvent.ACTION_UP:
						Log.d("LK_Platform","ACTION_UP-------------");
						// Runs on every release, including the end of a drag, not only on taps.
						PlatformState.getInstance().setCafeFloatingBar(mActivity);
						break;
					}
					// Returning true consumes every event, so the button's own click handling
					// never receives them.
					return true;
				}
			});
	    }
	
}
