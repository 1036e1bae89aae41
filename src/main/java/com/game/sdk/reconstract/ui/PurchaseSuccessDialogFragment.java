package com.game.sdk.reconstract.ui;

public class PurchaseSuccessDialogFragment {

    /**
     * Told when the user confirms a success dialog.
     */
    public interface PurchaseSuccessDialogListener {
        void onSuccessConfirm();
    }
}
