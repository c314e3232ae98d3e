/*
 * Shows a dialog for account-and-password login, built from a layout and views found by resource
 * name and tag. When it opens, it fills the fields from the first stored account history record;
 * stored passwords are Base64-decoded for display. The remember-password choice lives in the
 * "lk_oversea_sdk_cfg" preferences under "remberpwd", which PlatformLKModifyPwd also reads. Login
 * is delegated to PlatformFormalLogin. The close button and the back key return to
 * PlatformLoginMain, and the register button hands over to PlatformLKRegister. dismiss normally
 * discards the singleton and the adapter, so the next getInstance builds a fresh dialog.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatec.util.Base64;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKUtils;
import com.taltevel.helper.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlatformLKLogin extends Dialog implements View.OnClickListener {

    /**
     * Set to null in dismiss, except when moving to the register screen, so each reopening usually
     * binds to the activity passed at that time.
     */
    private static PlatformLKLogin mInstance = null;
    List<UserHistory> mUserHistories = null;
    ListView mUserListView = null;
    EditText mUserNameEditText;

    EditText mPasswordEditText;

    CheckBox mRemberCheckBox;
    Activity mActivity;
    /**
     * One-shot flag: when it is false, the next dismiss keeps the instance and adapter alive;
     * dismiss always sets it back to true.
     */
    private boolean is_ReleaseObject = true;

    private PlatformLKLogin(Activity context) {
        super(context, LKUtils.getResStyleId(context, "lkOverseaDialogStyle"));
        mActivity = context;
    }

    public static PlatformLKLogin getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new PlatformLKLogin(activity);
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        // The layout and its size are looked up by name, and views are found by tag rather than by
        // id, so the layout's tags must match these strings.
        View view = mActivity.getLayoutInflater().inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_lklogin"), null);
        setContentView(view, new ViewGroup.LayoutParams(LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_width"), LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_height")));

        view.findViewWithTag("lk_oversea_register_btn").setOnClickListener(this);
        view.findViewWithTag("lk_oversea_login_btn").setOnClickListener(this);
        view.findViewWithTag("lk_oversea_forget_pwd").setOnClickListener(this);
        view.findViewWithTag("lk_sdk_oversea_close_btn").setOnClickListener(this);
        view.findViewWithTag("lk_oversea_delete_content").setOnClickListener(this);

        mRemberCheckBox = view.findViewWithTag("lk_oversea_rember_password_checkbox");
        view.findViewWithTag("lk_oversea_show_list_account").setOnClickListener(this);

        mUserListView = view.findViewWithTag("lk_oversea_user_list");
        mUserNameEditText = view.findViewWithTag("lk_oversea_username");
        mPasswordEditText = view.findViewWithTag("lk_oversea_password");

        // Reading the preference writes it back straight away, so the default true is saved on the
        // first open.
        initRemberCheckbox();
        initView();
    }

    private void initView() {
        mUserHistories = new ArrayList<UserHistory>();
        // 查询历史帐号
        DBManager.getInstance().creatDB(mActivity);

        mUserHistories = DBManager.getInstance().queryUserInfos();
        // An empty history leaves both fields blank; otherwise the first record returned is used.
        if (mUserHistories.size() > 0) {
            mUserNameEditText.setText(mUserHistories.get(0).getUsername());
            // An empty stored password means it was not remembered, so the field is cleared
            // instead of decoded.
            if (!TextUtils.isEmpty(mUserHistories.get(0).getPassword()))
                mPasswordEditText.setText(new String(Base64.decode(mUserHistories.get(0).getPassword())));
            else
                mPasswordEditText.setText("");
        }
    }

    private void initRemberCheckbox() {
        Logger.d("initRemberCheckbox...");
        Logger.d("isRember=" + isRember());
        // Both branches write back the value just read, so the stored key always exists after the
        // dialog opens.
        if (isRember()) {
            mRemberCheckBox.setChecked(true);
            remberPassword(true);
        } else {
            mRemberCheckBox.setChecked(false);
            remberPassword(false);
        }

        mRemberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LKUtils.SDKLog("onCheckedChanged:" + isChecked);
                if (isChecked) {
                    remberPassword(true);

                } else {
                    remberPassword(false);
                }
            }
        });
    }

    /**
     * The adapter is a shared singleton that is given the same history list, so a clicked position
     * maps straight into mUserHistories.
     */
    private void setListView() {
        MyAdapter myAdapter = MyAdapter.getInstance(mActivity);
        // The current name is lowercased, the same way login lowercases it.
        myAdapter.setCurrentAccount(mUserNameEditText.getText().toString().toLowerCase());
        myAdapter.setListHistory(mUserHistories);
        mUserListView.setVisibility(View.VISIBLE);
        mUserListView.setAdapter(myAdapter);
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUserNameEditText.setText(mUserHistories.get(position).getUsername());

                if (!TextUtils.isEmpty(mUserHistories.get(position).getPassword()))
                    mPasswordEditText.setText(new String(Base64.decode(mUserHistories.get(position).getPassword())));
                else
                    mPasswordEditText.setText("");

                mUserListView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The login main dialog is shown before this one closes; the key event is still passed to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlatformLoginMain.getInstance(mActivity).show();
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("lk_oversea_register_btn")) {
            // Clearing the flag first keeps this instance and the adapter through the dismiss, so
            // the register screen can come back to the same dialog.
            is_ReleaseObject = false;
            dismiss();
            PlatformLKRegister.getInstance(mActivity).show();

        } else if (v.getTag().equals("lk_oversea_login_btn")) {
            login();

        } else if (v.getTag().equals("lk_oversea_forget_pwd")) {
            // The forgotten-password dialog opens on top, without dismissing this one.
            PlatformSendEmail.getInstance(mActivity).show();

        } else if (v.getTag().equals("lk_oversea_show_list_account")) {

            // The account button toggles the history list; the list is rebuilt each time it is
            // opened.
            if (mUserListView.getVisibility() == View.VISIBLE) {
                mUserListView.setVisibility(View.GONE);
            } else {
                setListView();
            }
        } else if (v.getTag().equals("lk_sdk_oversea_close_btn")) {
            PlatformLoginMain.getInstance(mActivity).show();
            dismiss();
        } else if (v.getTag().equals("lk_oversea_delete_content")) {
            // This button clears only the password, not the username.
            mPasswordEditText.setText("");
        }
    }

    /**
     * 账号密码登陆
     */
    private void login() {
        // Both fields must be non-empty; the username is lowercased and the password is sent
        // exactly as typed.
        if (!TextUtils.isEmpty(mUserNameEditText.getText().toString()) && !TextUtils.isEmpty(mPasswordEditText.getText().toString())) {
            PlatformFormalLogin.getInstance().login(mActivity, mUserNameEditText.getText().toString().toLowerCase(), mPasswordEditText.getText().toString(), false);

        } else {
            LKUtils.showToast(mActivity, LKUtils.getStringValue(mActivity, "lk_oversea_usernameorpwd_isnull"));
        }
    }

    /**
     * @param rember true:表示记住,false:取消记住
     */
    private void remberPassword(boolean rember) {
        // commit writes synchronously, so isRember sees the new value at once.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("lk_oversea_sdk_cfg", Context.MODE_PRIVATE);
        if (rember) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("remberpwd", true);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("remberpwd", false);
            editor.commit();
        }
    }

    /**
     * 是否记住用户密码
     *
     * @return true:代表记住, false:不记住
     */
    private boolean isRember() {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("lk_oversea_sdk_cfg", Context.MODE_PRIVATE);
        // If the key was never written, remembering counts as on.
        return sharedPreferences.getBoolean("remberpwd", true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (is_ReleaseObject) {
            mInstance = null;
            // The adapter singleton is destroyed along with this dialog, so the next list opened
            // starts from new state.
            MyAdapter.getInstance(mActivity).destory();
        }
        is_ReleaseObject = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the dialog itself hides the history list; the null check covers
        // touches before onCreate has bound the views.
        if (mUserListView != null)
            mUserListView.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

}
