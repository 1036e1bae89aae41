/*
 * Builds a one-button AlertDialog saying the phone is bound. Its positive button calls
 * onSuccessConfirm on the listener given through setListener, which reuses the purchase dialog's
 * listener type. setListener must therefore be called before the user can press the button.
 */
package com.game.sdk.reconstract.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that the phone is bound; confirming it tells the listener.
 */
public class BindPhoneResultDialogFragment extends DialogFragment {
    private PurchaseSuccessDialogFragment.PurchaseSuccessDialogListener listener;

    public void setListener(PurchaseSuccessDialogFragment.PurchaseSuccessDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("手机绑定成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click calls the listener directly; the AlertDialog's positive button
                        // dismisses the dialog itself.
                        listener.onSuccessConfirm();
                    }
                })
                .create();
    }
}
