/*
 * Shows the final success screen of the phone change. The hint text is set to the success message
 * and the back control is hidden, so close is the only exit it wires.
 */
package com.game.sdk.reconstract.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewChangeBindSuccessFragment extends UserBaseFragment implements View.OnClickListener{
    private static final String TAG = NewChangeBindSuccessFragment.class.getName();


    private RelativeLayout back;
    private RelativeLayout close;
    private TextView hint_TV;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutByName("fragment_bind_id_success"), null, false);

        close = view.findViewById(getIdByName("rl_close_gm"));
        back = view.findViewById(getIdByName("rl_back_gm"));
        hint_TV = view.findViewById(getIdByName("tv_new_gm_success"));

        // Overrides whatever text the shared layout holds, so the same layout can report this
        // particular success.
        hint_TV.setText("修改成功");

        close.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the back control's space, so the header layout does not
        // shift.
        back.setVisibility(View.INVISIBLE);


        return view;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()){
            // Finishes the host activity first, then calls onBacktoCenterPressed, in that order.
            finishActivity();
            onBacktoCenterPressed();
        }
    }
}
