/*
 * Runs the final step of changing the bound phone. The new number arrives in the "phone" argument
 * and the earlier code in "oldvCode". The user requests a code for the new number and enters it.
 * Confirm posts the old code, the new code and the new number through RegisterManager. On success
 * the cached user's phone is updated and saved, and a success screen replaces this one. On failure
 * a fail screen is shown with the server message. Recent SMS messages are scanned the same way as
 * on the bind screen, but a found code only fills the field.
 */
package com.game.sdk.reconstract.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.reconstract.base.BaseResult;
import com.game.sdk.reconstract.listeners.HttpRequestCallback;
import com.game.sdk.reconstract.manager.FileUserInfoManager;
import com.game.sdk.reconstract.manager.LoginPresenter;
import com.game.sdk.reconstract.manager.RegisterManager;
import com.game.sdk.reconstract.presenter.RegisterPresenter;
import com.game.sdk.reconstract.presenter.UserModel;
import com.game.sdk.reconstract.utils.AppInfoUtils;
import com.game.sdk.reconstract.utils.GlobalUtil;
import com.game.sdk.reconstract.utils.LocalBroadcasts;
import com.game.sdk.reconstract.utils.ULogUtil;
import com.game.sdk.reconstract.widget.CountDownButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dialog listener interface supplies onSuccessConfirm for the bind result dialog.
 */
public class NewChangeBindPhoneFinishFragment extends UserBaseFragment implements View.OnClickListener, PurchaseSuccessDialogFragment.PurchaseSuccessDialogListener {
    private final static String TAG = NewChangeBindPhoneFinishFragment.class.getName();

    private TextView Phone_TV;  //展示要绑定的手机号
    private EditText vCode_ET;   //验证码编辑款
    private TextView confirm_TV; //完成按钮

    private CountDownButton verifyCodeButton_CDB;

    private RegisterPresenter registerPresenter;
    private LoginPresenter loginPresenter;
    private BindPhoneResultDialogFragment resultDialogFragment;

    private RelativeLayout close_RL,back_RL;

    /**
     * Registered in onResume and unregistered in onPause. Callbacks run on the looper of the
     * thread that constructs the fragment.
     */
    private final ReadSmsContentObserver smsContentObserver = new ReadSmsContentObserver(new Handler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPresenter = new RegisterPresenter(this);
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutByName("fragment_change_bind_final_new_gm"), null, false);

        Phone_TV = view.findViewById(this.getIdByName("tv_change_bind_new_phone_gm_gm"));  //修改完成后的手机号
        confirm_TV = view.findViewById(this.getIdByName("tv_finish_btn_gm"));
        verifyCodeButton_CDB = view.findViewById(this.getIdByName("v_code_send_button"));
        close_RL = view.findViewById(this.getIdByName("rl_close_gm"));
        // This screen's back button uses its own id, different from the shared "rl_back_gm".
        back_RL = view.findViewById(this.getIdByName("rl_bind_phone_final_back_gm"));
        vCode_ET = view.findViewById(this.getIdByName("et_change_bind_code_gm"));


        this.initEvents();

        return view;
    }

    private void initEvents() {
        confirm_TV.setOnClickListener(this);
        verifyCodeButton_CDB.setOnClickListener(this);
        close_RL.setOnClickListener(this);
        back_RL.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirm_TV.getId()) {
            // Only emptiness is checked here. The raw, untrimmed code is sent, unlike getVCode,
            // which trims.
            if(!TextUtils.isEmpty(vCode_ET.getText())) {
                RegisterManager.postDoChangeBindFinal(getOldVcode(), vCode_ET.getText().toString(), getArguments().getString("phone"), new HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        // The in-memory user is updated before it is saved, so the stored copy
                        // carries the new number.
                        UserModel.getInstance().getUser().phone = getArguments().getString("phone");
                        FileUserInfoManager.getInstance().saveUser(UserModel.getInstance().getUser());
                        NewChangeBindSuccessFragment newChangeBindSuccessFragment = NewChangeBindSuccessFragment.getFragmentByName(getActivity(),NewChangeBindSuccessFragment.class);
                        // Redirects without a way back, so the user cannot return to this finished
                        // step.
                        redirectFragmentCantGoBackNew(newChangeBindSuccessFragment);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        NewChangeBindFailFragment newChangeBindFailFragment = NewChangeBindFailFragment.getFragmentByName(baseActivity,NewChangeBindFailFragment.class);
                        Bundle bundle = new Bundle();
                        // The key must match the "failMsg" that NewChangeBindFailFragment reads in
                        // onCreateView.
                        bundle.putString("failMsg",msg);
                        newChangeBindFailFragment.setArguments(bundle);
                        redirectFragmentCantGoBackNew(newChangeBindFailFragment);
                    }
                });
            } else{
                GlobalUtil.shortToast("请输入验证码");
            }
        } else if (v.getId() == verifyCodeButton_CDB.getId()) {
            // Sends a code to the new number from the arguments, not to any typed number.
            doGetVerifyCodeChangeNewBind(vCode_ET);
        } else if(v.getId() == close_RL.getId()){
            // Close ends the whole flow: it finishes the activity and returns to the center.
            this.finishActivity();
            onBacktoCenterPressed();
        } else if(v.getId() == back_RL.getId()){
            onBackPressed();
        }
    }

    //----------------------------------初始化----------------------------------
    public void setData() {   //展示修改成功后的手机号
        // Called from onViewCreated, after Phone_TV is bound. A missing "phone" argument leaves
        // the text unchanged.
        if(getArguments().getString("phone")!=null)
            Phone_TV.setText(getArguments().getString("phone"));
    }


    public String getOldVcode() {
        // Falls back to "" so the final request never receives a null old code.
        return getArguments().getString("oldvCode") != null ? getArguments().getString("oldvCode") : "";
    }

    /**
     * 向新手机号发送验证码
     */
    public void doGetVerifyCodeChangeNewBind(final EditText editText) {
        RegisterManager.postGetVerifyCodeChangeBind(getArguments().getString("phone"), "", new HttpRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // Success starts the countdown through sendCodeResult, shows a toast, then passes
                // the result's firstNum to the code field helper. On failure only the message is
                // toasted and the countdown does not start.
                NewChangeBindPhoneFinishFragment.this.sendCodeResult(true, "");
                GlobalUtil.shortToast("验证码发送成功，请注意查收~");
                // The cast assumes the callback delivers a BaseResult; any other type throws
                // ClassCastException here.
                BaseResult baseResult = (BaseResult) data;
                AppInfoUtils.setETHindAndFocusable(editText, baseResult.firstNum);
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                GlobalUtil.shortToast(msg);
            }
        });
    }


    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
        loginPresenter = new LoginPresenter(this);
    }

    /**
     * 发送验证码结果回调
     *
     * @param resultState
     * @param errMsg
     */
    @Override
    public void sendCodeResult(boolean resultState, String errMsg) {
        super.sendCodeResult(resultState, errMsg);
        if (resultState) {
            // Calls the button's own onClick with a placeholder View. performClick would go to
            // this fragment's listener and send another code.
            verifyCodeButton_CDB.onClick(new View(baseActivity));
        }
    }

    @Override
    public String getVCode() {
        return vCode_ET.getEditableText().toString().trim();
    }

    //------------------------------------------绑定成功操作---------------------------
    @Override
    public void onBindPhoneSuccess() {
        // Broadcasts "bc_has_bound_a_phone" and then shows the result dialog, with no toast.
        super.onBindPhoneSuccess();
        Intent intent = new Intent();
        intent.setAction("bc_has_bound_a_phone");
        LocalBroadcasts.sendLocalBroadcast(intent);
        this.showDialog();
    }


    /**
     * dialog消息提示
     */
    private void showDialog() {
        this.initDialog();
        resultDialogFragment.show(this.getActivity().getFragmentManager(), "bind_phone_result");
    }

    private void initDialog() {
        // The dialog is created at most once, with type 0 and this fragment as its listener;
        // showDialog calls it again as a guard.
        if (resultDialogFragment == null) {
            resultDialogFragment = new BindPhoneResultDialogFragment();
            Bundle args = new Bundle();
            args.putInt("data_for_bind_phone_dialog_type", 0);
            resultDialogFragment.setArguments(args);
            resultDialogFragment.setListener(this);
        }
    }



    @Override
    public void onSuccessConfirm() {
        ULogUtil.d(TAG, "[onSuccessConfirm]...");
        onBackPressed();
    }


    // read sms auto code
    public void initReadSmsLoader() {
        // initLoader with id 0 reuses an existing loader, so the two-minute cutoff is set when
        // that loader is first created.
        if (this.isAdded() || this.isVisible()) {
            LoaderManager loaderManager = this.getLoaderManager();
            if (loaderManager != null) {
                loaderManager.initLoader(0, null, new ReadSmsLoaderListener());
            }
        }

    }

    public class ReadSmsLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {

        private Uri URI_SMS_INBOX = Uri.parse("content://sms/");
        private final String[] READ_SMS_PROJECTION = new String[]{"body", "date"};
        private final String READ_SMS_SORT_ORDER = "date desc";

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            long current = System.currentTimeMillis();
            // For example, current = 500000 gives "date >380000"; the results are sorted newest
            // first.
            String READ_SMS_SELECTION = "date >" + (current - 2 * 60 * 1000);//只读取两分钟内的短信

            return new CursorLoader(baseActivity, URI_SMS_INBOX, READ_SMS_PROJECTION, READ_SMS_SELECTION, null, READ_SMS_SORT_ORDER);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            fetchSmsCodeFromCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Puts the code from the newest matching message into the field and stops. There is no toast,
     * focus change or automatic confirm. With no match the field is left untouched.
     */
    private void fetchSmsCodeFromCursor(Cursor cursor) {

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String smsBody = cursor.getString(cursor.getColumnIndex("body"));

                if (!TextUtils.isEmpty(smsBody)) {
                    if (!smsBody.contains("您的验证码是")) {
                        continue;
                    }
                    vCode_ET.setText(getSmsCode(smsBody));
                    return;
                }
            }
        }
    }

    // get 4+ digit verify code
    private String getSmsCode(String smsBody) {
        // Returns the first run of four or more digits, or "" if there is none; an empty result
        // clears the code field.
        String ret = "";
        Pattern pattern = Pattern.compile("[0-9]{4,}");

        Matcher m = pattern.matcher(smsBody);
        while (m.find()) {
            ret = m.group();
            if (ret != null && ret.length() >= 4) {
                break;
            }
        }

        return ret;
    }

    /**
     * Any change under the SMS URI re-runs initReadSmsLoader.
     */
    class ReadSmsContentObserver extends ContentObserver {

        public ReadSmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            initReadSmsLoader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyForDescendants is true, so changes under child SMS URIs are reported too.
        baseActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so SMS changes are not watched while the screen is paused.
        baseActivity.getContentResolver().unregisterContentObserver(smsContentObserver);
    }







}
