/*
 * Lets a user reset a forgotten password: they enter a phone number, request an SMS code, type a
 * new password and confirm. The send button checks the number's format locally before asking
 * RegisterPresenter for a code. The button's own onClick runs only when sendCodeResult reports
 * success. Confirm logs a click event and calls doForgetPassword only when checkPhone and
 * checkPassport accept the input. That call takes no arguments, and the form values are exposed
 * through the overridden getPhone, getPassword and getVCode.
 */
package com.game.sdk.reconstract.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.reconstract.presenter.RegisterPresenter;
import com.game.sdk.reconstract.utils.GlobalUtil;
import com.game.sdk.reconstract.widget.CountDownButton;

public class NewForgetPassword extends UserBaseFragment implements View.OnClickListener,PurchaseSuccessDialogFragment.PurchaseSuccessDialogListener {


    private EditText phoneNumber_ET;
    private EditText vCode_ET;
    private EditText pwd_ET;
    private TextView confirm_TV;
    private ImageView password_hide,password_show;
    private CountDownButton verifyCodeButton_CDB;
    private RegisterPresenter registerPresenter;
    private BindPhoneResultDialogFragment resultDialogFragment;
    private RelativeLayout close_RL;
    private RelativeLayout back_RL;
    private LinearLayout whole_LL;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before any click can reach onClick.
        registerPresenter = new RegisterPresenter(this);

        initDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutByName("fragment_new_find_back_password"), null, false);
        whole_LL = view.findViewById(getIdByName("ll_register_new_whole_guaimao"));
        phoneNumber_ET = view.findViewById(getIdByName("et_login_entrance_user_phone_gm"));
        pwd_ET = view.findViewById(getIdByName("et_login_entrance_user_password_gm"));
        vCode_ET = view.findViewById(getIdByName("et_v_code_gm"));
        confirm_TV = view.findViewById(getIdByName("tv_find_back_password_btn_gm"));
        verifyCodeButton_CDB = view.findViewById(getIdByName("v_code_send_button"));
        close_RL = view.findViewById(getIdByName("rl_close_gm"));
        back_RL = view.findViewById(getIdByName("rl_back_gm"));
        password_show = view.findViewById(getIdByName("password_visible_or_invisible"));


        // Registering a listener makes the whole container clickable, so taps on its background
        // are consumed here and nothing else happens.
        whole_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        initEvents();
        return view;
    }

    private void initEvents() {
        confirm_TV.setOnClickListener(this);
        close_RL.setOnClickListener(this);
        back_RL.setOnClickListener(this);
        verifyCodeButton_CDB.setOnClickListener(this);
        password_show.setOnClickListener(this);
    }

    private void initDialog() {
        if (resultDialogFragment == null) {
            resultDialogFragment = new BindPhoneResultDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("data_for_bind_phone_dialog_type", 0);
            resultDialogFragment.setArguments(bundle);
            resultDialogFragment.setListener(this);

        }
    }

    @Override
    public void onSuccessConfirm() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == verifyCodeButton_CDB.getId()){
            // Accepts only 11 characters starting with '1': "13800138000" passes, "23800138000"
            // fails. The length test runs first, so an empty field never reaches charAt(0).
            if (phoneNumber_ET.getText().toString().length() != 11 || phoneNumber_ET.getText().toString().charAt(0) != '1'){
                GlobalUtil.shortToast("请输入正确的手机号");
            }else {
                // The code EditText itself is handed to the presenter.
                registerPresenter.doGetVerifyCodeForForgetPwd(vCode_ET);
            }
        }else if (v.getId() == confirm_TV.getId()){
            // The click is logged before validation, so it is recorded even when the input is
            // rejected.
            logMyClickEvent("save_and_login_forget_pwd");
            resetPwd();
        }else if (v.getId() == password_show.getId()){

        }else if (v.getId() == back_RL.getId() || v.getId() == close_RL.getId()){
            // Back and close behave the same here: both pop this page instead of finishing the
            // activity.
            onBackPressed();
        }
    }

    @Override
    public void sendCodeResult(boolean result, String msg) {
        super.sendCodeResult(result, msg);
        if (result) {
            // Triggers the CountDownButton's own onClick with a throwaway View, only after the
            // send succeeded.
            verifyCodeButton_CDB.onClick(new View(baseActivity));
        }
    }

    private void resetPwd() {
        // Both checks must pass before the request is made; otherwise nothing is sent from this
        // method.
        if (RegisterPresenter.checkPhone(getPhone()) && RegisterPresenter.checkPassport(getPassword())) {
            registerPresenter.doForgetPassword();
        }
    }

    @Override
    public String getPhone() {
        // Untrimmed, as is getPassword; only getVCode trims.
        return phoneNumber_ET.getEditableText().toString();
    }

    @Override
    public String getPassword() {
        return pwd_ET.getEditableText().toString();
    }

    @Override
    public String getVCode() {
        return vCode_ET.getEditableText().toString().trim();
    }
}
