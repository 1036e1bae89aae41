/*
 * Runs the bind-phone screen: the user enters a phone number, a password and a verification code,
 * then confirms. The confirm button checks the phone and password with RegisterPresenter's static
 * checks and then asks the presenter to bind. The presenter reads the inputs back through the
 * overridden getters and reports results through sendCodeResult and onBindPhoneSuccess. While the
 * fragment is resumed, an SMS content observer starts a CursorLoader that scans recent messages
 * for a code. A found code fills the code field and taps confirm 300 ms later. A successful bind
 * sends a local broadcast and shows a result dialog, and confirming that dialog leaves the screen.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.reconstract.manager.LoginPresenter;
import com.game.sdk.reconstract.presenter.RegisterPresenter;
import com.game.sdk.reconstract.utils.GlobalUtil;
import com.game.sdk.reconstract.utils.LocalBroadcasts;
import com.game.sdk.reconstract.utils.ULogUtil;
import com.game.sdk.reconstract.widget.CountDownButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements PurchaseSuccessDialogListener so that it can register itself on the result dialog and
 * receive onSuccessConfirm.
 */
public class NewBindPhoneFragment extends UserBaseFragment implements View.OnClickListener, PurchaseSuccessDialogFragment.PurchaseSuccessDialogListener {
    private final static String TAG = NewBindPhoneFragment.class.getName();

    private EditText phoneNumber_ET;
    private EditText pwd_ET;
    private EditText vCode_ET;
    private TextView confirm_TV;
    private CountDownButton verifyCodeButton_CDB;

    private RegisterPresenter registerPresenter;
    private LoginPresenter loginPresenter;
    private BindPhoneResultDialogFragment resultDialogFragment;

    private LinearLayout whole_LL;
    private RelativeLayout close_RL,back_RL;
    private ImageView password_show,password_hide;

    /**
     * onChange is delivered through a Handler bound to the looper of the thread that constructs
     * the fragment. The observer is registered only between onResume and onPause, so SMS changes
     * are watched only while the screen is in the foreground.
     */
    private final ReadSmsContentObserver smsContentObserver = new ReadSmsContentObserver(new Handler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the view exists, and the dialog is prepared early so it is
        // ready before any success callback arrives.
        registerPresenter = new RegisterPresenter(this);
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layouts and view ids are looked up by resource name at runtime, so a renamed resource
        // fails here or at the matching findViewById rather than at compile time.
        View view = inflater.inflate(this.getLayoutByName("fragment_bind_phone_new_gm"), null, false);
        whole_LL = view.findViewById(this.getIdByName("ll_register_new_whole_guaimao"));

        phoneNumber_ET = view.findViewById(this.getIdByName("et_login_entrance_user_phone_gm"));
        pwd_ET = view.findViewById(this.getIdByName("et_login_entrance_user_password_gm"));
        vCode_ET = view.findViewById(this.getIdByName("et_v_code_gm"));
        confirm_TV = view.findViewById(this.getIdByName("tv_find_back_password_btn_gm"));
        verifyCodeButton_CDB = view.findViewById(this.getIdByName("v_code_send_button"));
        close_RL = view.findViewById(this.getIdByName("rl_close_gm"));
        back_RL = view.findViewById(this.getIdByName("rl_back_gm"));
        password_show = view.findViewById(this.getIdByName("icon_eye_show"));
        password_hide = view.findViewById(this.getIdByName("icon_eye_hide"));

        // The password starts masked; the two eye icons switch between masked and plain text.
        pwd_ET.setTransformationMethod(PasswordTransformationMethod.getInstance());


        // 拦截背景点击
        whole_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Must run after every findViewById above, because it sets listeners on each of those
        // views.
        this.initEvents();

        return view;
    }

    private void initEvents() {
        confirm_TV.setOnClickListener(this);
        back_RL.setOnClickListener(this);
        close_RL.setOnClickListener(this);
        verifyCodeButton_CDB.setOnClickListener(this);
        password_show.setOnClickListener(this);
        password_hide.setOnClickListener(this);

        phoneNumber_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneNumber_ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b&&!phoneNumber_ET.getText().toString().isEmpty()){
                }
            }
        });

        pwd_ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b&&!pwd_ET.getText().toString().isEmpty()){
                }
            }
        });

        pwd_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // One listener serves every button, and the source is told apart by comparing view ids. An
        // invalid phone or password makes bindPhone return without sending a request.
        if (v.getId() == confirm_TV.getId()) {
            this.bindPhone();
        } else if (v.getId() == verifyCodeButton_CDB.getId()) {
            // A code is requested only for a phone number that passes the check. The code field is
            // handed to the presenter along with the request.
            if(!RegisterPresenter.checkPhone(phoneNumber_ET.getText().toString())){
                GlobalUtil.shortToast("请输入手机号");
            }
            else{
                registerPresenter.doGetVerifyCode(vCode_ET);
            }
        }else if(v.getId() == back_RL.getId()){
            onBackPressed();
        }else if(v.getId() == close_RL.getId()){
            onBackPressed();
        }else if(v.getId()== password_hide.getId()){   //密码不显示
            // Tapping the hide icon reveals the password and tapping the show icon masks it again.
            // Both icons are passed so the helper can switch which one is visible.
            NewLoginHasAccount.PwdShow(pwd_ET,password_hide,password_show);
        }else if(v.getId()== password_show.getId()){  //密码显示
            NewLoginHasAccount.PwdHide(pwd_ET,password_hide,password_show);
        }
    }



    /**
     * Overrides Fragment.onViewCreated even without the annotation; the login presenter is created
     * only once the view is in place.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        loginPresenter = new LoginPresenter(this);
    }

    /**
     * 发送验证码结果回调
     * @param resultState
     * @param errMsg
     */
    @Override
    public void sendCodeResult(boolean resultState, String errMsg){
        super.sendCodeResult(resultState, errMsg);
        // Calls CountDownButton.onClick directly with a placeholder View. performClick would
        // instead go to this fragment's onClick listener and request another code.
        if (resultState) {
            verifyCodeButton_CDB.onClick(new View(baseActivity));
        }
    }

    private void registerAccount() {
        if(!RegisterPresenter.checkPhone(this.getPhone())) {
            return;
        }
        if(!RegisterPresenter.checkPassport(this.getPassword())) {
            return;
        }
        registerPresenter.doRegister();
    }

    private void resetPwd() {
        if(!RegisterPresenter.checkPhone(this.getPhone())) {
            return;
        }
        if(!RegisterPresenter.checkPassport(this.getPassword())) {
            return;
        }
        registerPresenter.doForgetPassword();
    }

    /**
     * Checks the phone first, then the password, and returns with no request if either fails.
     * doBindPhone takes no arguments, so the inputs reach it only through the overridden getters.
     */
    private void bindPhone() {
        if(!RegisterPresenter.checkPhone(this.getPhone())) {
            return;
        }
        if(!RegisterPresenter.checkPassport(this.getPassword())) {
            return;
        }
        registerPresenter.doBindPhone();
    }

    @Override
    public String getVCode() {
        // The code is trimmed, but getPhone and getPassword are not, so surrounding spaces there
        // reach the checks unchanged.
        return vCode_ET.getEditableText().toString().trim();
    }

    @Override
    public void resetPwdSuccess(String resultJson) {
        super.resetPwdSuccess(resultJson);
    }

    @Override
    public void onBindPhoneSuccess() {
        // Order is super, toast, the local "bc_has_bound_a_phone" broadcast for any listening
        // receivers, then the result dialog.
        super.onBindPhoneSuccess();
        GlobalUtil.shortToast("手机绑定成功");
        ULogUtil.d(TAG, "[onBindPhoneSuccess]...");
        Intent intent = new Intent();
        intent.setAction("bc_has_bound_a_phone");
        LocalBroadcasts.sendLocalBroadcast(intent);
        this.showDialog();
    }

    /**
     * show dialog to confirm bind phone number
     */
    private void showDialog() {
        // initDialog does nothing if the dialog already exists. The dialog is shown on the
        // activity's getFragmentManager under the tag "bind_phone_result".
        this.initDialog();
        resultDialogFragment.show(this.getActivity().getFragmentManager(), "bind_phone_result");
    }

    private void initDialog() {
        // The dialog is created at most once, with type 0 in its arguments and this fragment as
        // its listener.
        if (resultDialogFragment == null) {
            resultDialogFragment = new BindPhoneResultDialogFragment();
            Bundle args = new Bundle();
            args.putInt("data_for_bind_phone_dialog_type",0);
            resultDialogFragment.setArguments(args);
            resultDialogFragment.setListener(this);
        }
    }

    @Override
    public void onSuccessConfirm() {
        ULogUtil.d(TAG, "[onSuccessConfirm]...");
        // Confirming the success dialog leaves the bind screen.
        onBackPressed();
    }

    @Override
    public String getPhone() {
        return phoneNumber_ET.getEditableText().toString();
    }

    @Override
    public String getPassword() {
        return pwd_ET.getEditableText().toString();
    }


    // read sms auto code
    public void initReadSmsLoader() {
        // initLoader with id 0 reuses a loader that already exists under that id instead of
        // calling onCreateLoader again. Later SMS changes are therefore served by the same loader.
        if(this.isAdded() || this.isVisible()) {
            LoaderManager loaderManager =  this.getLoaderManager();
            if(loaderManager != null) {
                loaderManager.initLoader(0,null, new ReadSmsLoaderListener());
            }
        }

    }

    /**
     * Queries the SMS content provider for the body and date of each message, newest first.
     */
    public class ReadSmsLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {

        private Uri URI_SMS_INBOX  = Uri.parse("content://sms/");
        private final String[] READ_SMS_PROJECTION = new String[] { "body" , "date"};
        private final String READ_SMS_SORT_ORDER = "date desc";

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            long current = System.currentTimeMillis();
            // Only messages from the last two minutes (120000 ms) are queried. The cutoff is fixed
            // when the loader is created.
            String READ_SMS_SELECTION = "date >" + (current - 2*60*1000);//只读取两分钟内的短信

            // CursorLoader runs the query off the main thread and delivers the cursor to
            // onLoadFinished on the main thread. For example, current = 500000 gives the selection
            // "date >380000".
            return new CursorLoader(baseActivity, URI_SMS_INBOX,READ_SMS_PROJECTION, READ_SMS_SELECTION , null , READ_SMS_SORT_ORDER);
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
     * Walks the rows newest first and skips empty bodies and bodies without the verification
     * phrase. The first matching message decides the code and ends the scan. With no match, or a
     * null cursor, nothing changes. The "body" column must be in the projection.
     */
    private void fetchSmsCodeFromCursor(Cursor cursor) {

        if(cursor != null) {
            while (cursor.moveToNext()) {
                String smsBody = cursor.getString(cursor.getColumnIndex("body"));

                if (!TextUtils.isEmpty(smsBody)) {
                    if (!smsBody.contains("您的验证码是")) {
                        continue;
                    }
                    String verifyCode = getSmsCode(smsBody);
                    displayVerifyCode(verifyCode);
                    return;
                }
            }
        }
    }

    // get 4+ digit verify code
    private String getSmsCode(String smsBody) {
        // Returns the first run of four or more digits, or "" if there is none. For example, "code
        // 12, then 98765 and 4321" gives "98765", because "12" is too short to match.
        String ret = "";
        Pattern pattern = Pattern.compile("[0-9]{4,}");

        Matcher m = pattern.matcher(smsBody);
        while(m.find()) {
            ret = m.group();
            if (ret != null && ret.length() >= 4) {
                break;
            }
        }

        return ret;
    }

    /**
     * Shows the code, fills the field, focuses it and puts the cursor at the end. An empty code
     * leaves the field blank, which also stops the automatic confirm below.
     */
    private void displayVerifyCode(String verifyCode) {
        GlobalUtil.shortToast("获取到的验证码是： " + verifyCode);
        vCode_ET.setText(verifyCode);
        vCode_ET.setFocusable(true);
        vCode_ET.setFocusableInTouchMode(true);
        vCode_ET.requestFocus();
        vCode_ET.setSelection(verifyCode.length());  // 设置光标在 verify code 的末尾

        // 自动点击 确认按钮
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String phone = phoneNumber_ET.getText().toString().trim();
                String vcode = vCode_ET.getText().toString().trim();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(vcode)) {
                    confirm_TV.performClick();
                }
            }
        },300);
    }

    /**
     * Any change reported under the SMS URI triggers initReadSmsLoader.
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
        baseActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the observer is never left registered while
        // the fragment is paused.
        baseActivity.getContentResolver().unregisterContentObserver(smsContentObserver);
    }


}
