package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lk.oversea.listener.LkOnclickListener;
import com.lk.oversea.utils.LKUtils;

/**
 * 类描述：显示绑定账号
 */
public class PlatformShowBindAccount extends Dialog implements View.OnClickListener {
    private Activity mActivity = null;
    private static PlatformShowBindAccount mInstance = null;
    private LkOnclickListener lkOnclickListener;
    private String bindAccount = "";

    private PlatformShowBindAccount(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    public static PlatformShowBindAccount getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new PlatformShowBindAccount(activity);
        }
        return mInstance;
    }

    public void setOnClickListener(LkOnclickListener listener) {
        lkOnclickListener = listener;
    }

    /**
     * Call this before the first show. initView copies bindAccount into the view during onCreate,
     * so a later change is not displayed, and without a call the text stays empty.
     */
    public void setAccount(String account) {
        this.bindAccount = account;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the dialog, which leaves the confirm button as its
        // only exit.
        setCancelable(false);
        LayoutInflater mInflater = mActivity.getLayoutInflater();
        View view = mInflater.inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_show_bindaccount"), null);
        setContentView(view, new ViewGroup.LayoutParams(LKUtils.getDimenValue(mActivity, "lk_oversea_little_window_width"),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewWithTag("lk_oversea_showbindaccount_confirm").setOnClickListener(this);
        initView(view);
    }

    /**
     * This method is used to initialize controls in layout file.
     */
    private void initView(View view) {
        TextView textView = view.findViewWithTag("lk_oversea_bind_account");
        textView.setText(bindAccount);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("lk_oversea_showbindaccount_confirm")) {
            // dismiss runs before the callback and clears mInstance, so a getInstance call inside
            // onConfirm gets a new dialog rather than this one.
            dismiss();
            if (lkOnclickListener != null) {
                lkOnclickListener.onConfirm();
            }
        }
    }
}
