/*
 * Second step of the phone change: it takes the new phone number and, on confirm, requires
 * RegisterPresenter.checkPhone to accept it and its length to be exactly 11. It then opens
 * NewChangeBindPhoneFinishFragment with the number under "phone", plus the "oldvCode" argument
 * that NewChangeBindPhoneFragment passed in, when present. Close finishes the host activity. A
 * result dialog is prepared in onCreate with this fragment as its listener, and confirming it goes
 * back.
 */
package com.game.sdk.reconstract.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.reconstract.manager.LoginPresenter;
import com.game.sdk.reconstract.presenter.RegisterPresenter;
import com.game.sdk.reconstract.utils.GlobalUtil;
import com.game.sdk.reconstract.utils.ULogUtil;

public class NewChangeBindPhoneNextFragment extends UserBaseFragment implements View.OnClickListener,PurchaseSuccessDialogFragment.PurchaseSuccessDialogListener{
    private static final String TAG = NewChangeBindPhoneNextFragment.class.getName();

    private EditText phoneNumber_ET;
    private TextView confirm_TV;
    private RegisterPresenter registerPresenter;
    private LoginPresenter loginPresenter;
    private BindPhoneResultDialogFragment resultDialogFragment;
    private RelativeLayout close_RL;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the view exists; loginPresenter waits until onViewCreated.
        registerPresenter = new RegisterPresenter(this);

        // Builds the dialog once; the null check in initDialog prevents a second instance.
        initDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutByName("fragment_change_bind_next_new_gm"), null, false);
        phoneNumber_ET = view.findViewById(getIdByName("et_change_bind_phone_gm"));
        confirm_TV = view.findViewById(getIdByName("tv_next_btn_gm"));
        close_RL = view.findViewById(getIdByName("rl_close_gm"));

        initEvents();
        return view;
    }

    private void initEvents() {
        confirm_TV.setOnClickListener(this);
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
        if (v.getId() == confirm_TV.getId()){
            // Both checks must pass. A 10-digit entry such as "1380013800" is rejected by the
            // length test even if checkPhone accepts it.
            if (!RegisterPresenter.checkPhone(phoneNumber_ET.getText().toString()) || phoneNumber_ET.getText().toString().length() != 11){

                GlobalUtil.shortToast("请输入正确手机号");

            }else {

                NewChangeBindPhoneFinishFragment newChangeBindPhoneFinishFragment = NewChangeBindPhoneFinishFragment.getFragmentByName(baseActivity,NewChangeBindPhoneFinishFragment.class);
                Bundle bundle = new Bundle();
                // Forwarded untrimmed, exactly as typed.
                bundle.putString("phone",phoneNumber_ET.getText().toString());
                // Reads this fragment's arguments, which NewChangeBindPhoneFragment sets with
                // "oldvCode"; the key is copied only when its value is non-null.
                if (getArguments().getString("oldvCode") != null){
                    bundle.putString("oldvCode",getArguments().getString("oldvCode"));
                }

                newChangeBindPhoneFinishFragment.setArguments(bundle);

                // The next step receives the new number and the previously verified code together.
                redirectFragment(newChangeBindPhoneFinishFragment);
            }
        }else if (v.getId() == close_RL.getId()){
            // Close ends the whole host activity rather than stepping back one page.
            finishActivity();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginPresenter = new LoginPresenter(this);
    }



    private void initDialog() {
        // Created only once; the listener is this fragment, so confirm reaches onSuccessConfirm.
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
        ULogUtil.d(TAG, "[onSuccessConfirm]...");
        // Confirming the dialog steps back.
        onBackPressed();
    }

    @Override
    public String getPhone() {
        // Returned untrimmed, unlike the verification code in the first step.
        return phoneNumber_ET.getEditableText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
