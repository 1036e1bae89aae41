/*
 * Runs the first step of changing a bound phone: the user requests an SMS code for the entered
 * number, and confirm posts the typed code through RegisterManager.postDoChangeBind, then opens
 * NewChangeBindPhoneNextFragment with that code. While the fragment is resumed, a ContentObserver
 * on the SMS provider starts a CursorLoader that scans messages from the last two minutes for one
 * containing the marker phrase. The first run of four or more digits in that message fills the
 * code field, and 300 ms later confirm is clicked if both fields are filled. The overridden hooks
 * sendCodeResult, getVCode, getPhone and onBindPhoneSuccess connect it to the base class;
 * onBindPhoneSuccess sends a local broadcast and shows a result dialog whose confirm goes back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.reconstract.listeners.HttpRequestCallback;
import com.game.sdk.reconstract.manager.LoginPresenter;
import com.game.sdk.reconstract.manager.RegisterManager;
import com.game.sdk.reconstract.presenter.RegisterPresenter;
import com.game.sdk.reconstract.utils.GlobalUtil;
import com.game.sdk.reconstract.utils.LocalBroadcasts;
import com.game.sdk.reconstract.utils.ULogUtil;
import com.game.sdk.reconstract.widget.CountDownButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewChangeBindPhoneFragment extends UserBaseFragment implements View.OnClickListener,PurchaseSuccessDialogFragment.PurchaseSuccessDialogListener{
    private static final String TAG = NewChangeBindPhoneFragment.class.getName();

    private EditText phoneNumber_ET;
    private EditText vCode_ET;
    private TextView confirm_TV;
    private CountDownButton verifyCodeButton_CDB;
    private RegisterPresenter registerPresenter;
    private LoginPresenter loginPresenter;
    private BindPhoneResultDialogFragment resultDialogFragment;
    private RelativeLayout close_RL;


    /**
     * Its Handler is bound to the Looper of the thread that builds the fragment, so onChange is
     * delivered there. This same instance is registered in onResume and unregistered in onPause,
     * so it only listens while the fragment is resumed.
     */
    private final ReadSmsContentObserver smsContentObserver = new ReadSmsContentObserver(new Handler());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists; loginPresenter is created later, in
        // onViewCreated.
        registerPresenter = new RegisterPresenter(this);

        // Builds the result dialog up front. showDialog calls initDialog again, but the null check
        // means only one instance is ever created.
        initDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutByName("fragment_change_bind_new_gm"), null, false);
        phoneNumber_ET = view.findViewById(getIdByName("et_change_bind_phone_gm"));
        vCode_ET = view.findViewById(getIdByName("et_v_code_gm"));
        confirm_TV = view.findViewById(getIdByName("tv_next_btn_gm"));
        verifyCodeButton_CDB = view.findViewById(getIdByName("v_code_send_button"));
        close_RL = view.findViewById(getIdByName("rl_close_gm"));

        initEvents();
        return view;
    }

    private void initEvents() {
        confirm_TV.setOnClickListener(this);
        verifyCodeButton_CDB.setOnClickListener(this);
        close_RL.setOnClickListener(this);

        phoneNumber_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        phoneNumber_ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if(!phoneNumber_ET.getText().toString().isEmpty()){

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The code is sent as typed, untrimmed unlike getVCode, and there is no local check before
        // the request.
        if (v.getId() == confirm_TV.getId()) {
            // Captured before the asynchronous request, so the value forwarded on success is the
            // one that was sent.
            final String vCode = vCode_ET.getText().toString();
            RegisterManager.postDoChangeBind(vCode, new HttpRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    //自动进入下一步页面
                    NewChangeBindPhoneNextFragment newChangeBindPhoneNextFragment = NewChangeBindPhoneNextFragment.getFragmentByName(baseActivity, NewChangeBindPhoneNextFragment.class);
                    Bundle bundle = new Bundle();
                    // Forwards the code the server just checked, not an edit made during the
                    // request. The key "oldvCode" must match what
                    // NewChangeBindPhoneNextFragment reads.
                    bundle.putString("oldvCode",vCode);
                    newChangeBindPhoneNextFragment.setArguments(bundle);
                    redirectFragment(newChangeBindPhoneNextFragment);

                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                    // On failure the server message is shown and the user stays on this page to
                    // retry.
                    GlobalUtil.shortToast(msg);
                }
            });
        }else if (v.getId() == verifyCodeButton_CDB.getId()){
            // A tap here does not start the button's own click behaviour; that runs only from
            // sendCodeResult once the code has actually been sent.
            if (!RegisterPresenter.checkPhone(phoneNumber_ET.getText().toString())){
                GlobalUtil.shortToast("请输入手机号");
            }else {
                // The code EditText itself is handed to the presenter, not its text.
                registerPresenter.doGetVerifyCodeChangeBind(vCode_ET);
            }
        }else if (v.getId() == close_RL.getId()){
            finishActivity();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    public void sendCodeResult(boolean result, String msg) {
        super.sendCodeResult(result, msg);
        if (result) {
            // Invokes the CountDownButton's own onClick directly, with a throwaway View, because
            // the button's click listener is this fragment; this happens only when result is true.
            verifyCodeButton_CDB.onClick(new View(baseActivity));
        }
    }



    @Override
    public String getVCode() {
        // Trimmed, so surrounding spaces from paste or autofill are not sent.
        return vCode_ET.getEditableText().toString().trim();
    }

    @Override
    public void onBindPhoneSuccess() {
        super.onBindPhoneSuccess();

        GlobalUtil.shortToast("手机绑定成功");
        ULogUtil.d(TAG, "[onBindPhoneSuccess]...");
        Intent intent = new Intent();
       // Local receivers that filter on this action string learn that a phone is now bound before
       // the dialog appears.
       intent.setAction("bc_has_bound_a_phone");
        LocalBroadcasts.sendLocalBroadcast(intent);

        showDialog();
    }


    private void showDialog() {
        initDialog();
        // Uses the activity's platform FragmentManager, so the fragment must still be attached
        // when this runs or getActivity returns null.
        resultDialogFragment.show(getActivity().getFragmentManager(), "bind_phone_result");
    }

    private void initDialog() {
        if (resultDialogFragment == null) {
            resultDialogFragment = new BindPhoneResultDialogFragment();
            Bundle bundle = new Bundle();
            // Dialog type 0 is passed as an argument, the same value used by the other fragments
            // that build this dialog.
            bundle.putInt("data_for_bind_phone_dialog_type", 0);
            resultDialogFragment.setArguments(bundle);
            // Makes this fragment receive onSuccessConfirm when the dialog is confirmed.
            resultDialogFragment.setListener(this);

        }
    }

    @Override
    public void onSuccessConfirm() {
        ULogUtil.d(TAG, "[onSuccessConfirm]...");
        // Confirming the success dialog leaves this page.
        onBackPressed();
    }

    @Override
    public String getPhone() {
        return phoneNumber_ET.getEditableText().toString();
    }


    /**
     * Supplies the CursorLoader that reads recent SMS messages and feeds the resulting cursor to
     * fetchSmsCodeFromCursor.
     */
    public class ReadSmsLoaderListener implements LoaderManager.LoaderCallbacks<Cursor>{
        private Uri URI_SMS_INBOX = Uri.parse("content://sms/");
        private final String[] READ_SMS_PROJECTION = new String[] { "body", "date" };
        private final String READ_SMS_SORT_ORDER = "date desc";


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // Cutoff is now minus 120000 ms, two minutes. For example, at now = 1,000,000 the
            // clause is "date >880000". It is fixed when the loader is first created, because
            // later initLoader calls for id 0 reuse that loader.
            String READ_SMS_WHERE = "date >" + (System.currentTimeMillis() - 1000 * 60 * 2);
            // Sorted newest first, so the first matching message found in the cursor is the most
            // recent one.
            return new CursorLoader(baseActivity, URI_SMS_INBOX, READ_SMS_PROJECTION, READ_SMS_WHERE, null, READ_SMS_SORT_ORDER);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            fetchSmsCodeFromCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
        }
    }

    public void initReadSmsLoader(){
        // Returns early only when the fragment is both not added and not visible; if either holds,
        // the loader is started.
        if (!this.isAdded() && !this.isVisible()){
            return;
        }

        LoaderManager lm = this.getLoaderManager();
        if (lm != null){
            // initLoader with id 0 creates the loader the first time and reuses it afterwards, so
            // repeated SMS changes do not stack new loaders.
            lm.initLoader(0, null, new ReadSmsLoaderListener());
        }
    }


    private void fetchSmsCodeFromCursor(Cursor cursor){

        if (cursor != null) {
            // A null cursor does nothing. The scan stops at the first body containing the marker
            // phrase, which is the newest such message because of the sort order.
            while (cursor.moveToNext()) {
                // The "body" column is found because READ_SMS_PROJECTION requests it.
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (!TextUtils.isEmpty(body) && body.contains("您的验证码是")){
                    // If the matching message holds no run of four or more digits, getSmsCode
                    // returns "". The field is then cleared and the delayed confirm does not fire,
                    // because the trimmed code is empty.
                    String smsCode = getSmsCode(body);
                    displayVerifyCode(smsCode);
                    break;
                }
            }
        }
    }

    private String getSmsCode(String smsContent){
        // Matches runs of four or more digits. In a body like "code 482913, valid 5 min", "482913"
        // is returned; the lone "5" is skipped.
        String pattern = "[0-9]{4,}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(smsContent);
        while (m.find()) {
            String s = m.group();
            if (s != null && s.length() >= 4) return s;
        }

        return "";
    }

    private void displayVerifyCode(String smsCode){
        GlobalUtil.shortToast("获取到的验证码是： "+smsCode);
        vCode_ET.setText(smsCode);
        // Makes the field focusable and moves the caret to the end. For "482913" the selection is
        // set to 6.
        vCode_ET.setFocusable(true);
        vCode_ET.setFocusableInTouchMode(true);
        vCode_ET.requestFocus();
        vCode_ET.setSelection(smsCode.length());
        Handler handler = new Handler();

        // After 300 ms both fields are re-read. If both are non-empty, confirm is clicked, which
        // goes through onClick and posts whatever the code field holds at that moment.
        handler.postDelayed(new Runnable() {
            public void run() {
                String str_phone = phoneNumber_ET.getText().toString().trim();
                String str_code = vCode_ET.getText().toString().trim();

                if (!TextUtils.isEmpty(str_phone) && !TextUtils.isEmpty(str_code)) {
                    confirm_TV.performClick();
                }
            }
        }, 300);

    }

    class ReadSmsContentObserver extends ContentObserver {

        public ReadSmsContentObserver(Handler handler) {
            super(handler);
        }

        // 当监听到短信数据库内容变化后触发此方法
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Every change under the SMS provider re-enters initReadSmsLoader.
            initReadSmsLoader();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // notifyForDescendants is true, so changes on child URIs such as a single message also
        // trigger onChange.
        baseActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        ULogUtil.d(TAG, "进入:[CHANGE_BIND_VIEW] ...");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no observer is left registered after the
        // fragment pauses.
        baseActivity.getContentResolver().unregisterContentObserver(smsContentObserver);
        ULogUtil.d(TAG, "离开:[CHANGE_BIND_VIEW] ...");
    }
}
