/*
 * Shows the failure screen after a change-bind request fails. The message comes from the "failMsg"
 * argument, and the back button and hint icon are hidden. Only the close button acts: it finishes
 * the activity and then returns to the center.
 */
package com.game.sdk.reconstract.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 修改绑定失败界面
 */
public class NewChangeBindFailFragment extends UserBaseFragment implements View.OnClickListener {
    private final static String TAG = NewChangeBindFailFragment.class.getName();

    private RelativeLayout   close,back;
    private TextView hint_TV;
    private ImageView hint_IV;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutByName("fragment_bind_id_fail"), null, false);

        close = view.findViewById(this.getIdByName("rl_close_gm"));
        back = view.findViewById(this.getIdByName("rl_back_gm"));
        hint_TV = view.findViewById(this.getIdByName("tv_gm_fail_hint"));
        hint_IV = view.findViewById(this.getIdByName("iv_gm_fail_hint"));


        back.setVisibility(View.INVISIBLE);
        hint_IV.setVisibility(View.INVISIBLE);

        // The fragment must be created with arguments. Without them getArguments() returns null
        // and this line throws.
        hint_TV.setText(this.getArguments().getString("failMsg"));
        close.setOnClickListener(this);
        back.setOnClickListener(this);

        return view;
    }


    // ----------------override-------------------------
    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            // Finishes the activity first, then calls the base class's return-to-center handler.
            this.finishActivity();
            this.onBacktoCenterPressed();
        }

    }

}
