package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lk.oversea.utils.LKUtils;

/**
 * 类描述：客服界面
 */
public class PlatformService extends Dialog implements View.OnClickListener {
        Activity mActivity;
        private static PlatformService mInstance = null;

        /**
         * The activity argument only matters when no instance exists; otherwise the existing
         * dialog is returned as is.
         */
        public static PlatformService getInstance(Activity activity) {
            if (mInstance == null) {
                mInstance = new PlatformService(activity);
            }
            return mInstance;
        }

        private PlatformService(Activity context) {
            super(context, LKUtils.getResStyleId(context, "lkOverseaDialogStyle"));
            this.mActivity = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCanceledOnTouchOutside(false);
            LayoutInflater mInflater = mActivity.getLayoutInflater();
            View mView = mInflater.inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_service"), null);
            setContentView(mView, new ViewGroup.LayoutParams(LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_width"),
                    LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_height")));
            mView.findViewWithTag("lk_sdk_oversea_close_btn").setOnClickListener(this);
        }
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The dialog is dismissed and the host finished only while the activity is
                    // alive; otherwise back goes to the superclass alone.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        dismiss();
                        mActivity.finish();
                    }
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }
        @Override
        public void dismiss() {
            super.dismiss();
            mInstance = null;
        }
        @Override
        public void onClick(View v) {
            if (v.getTag().equals("lk_sdk_oversea_close_btn")) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    // The host activity is finished along with the dialog, so closing this screen
                    // also leaves the activity that showed it.
                    dismiss();
                    mActivity.finish();
                }
            }
        }
}
