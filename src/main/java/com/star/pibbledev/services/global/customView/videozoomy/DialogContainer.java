package com.star.pibbledev.services.global.customView.videozoomy;

import android.app.Dialog;
import android.view.ViewGroup;

/**
 * Uses the dialog window's decor view as the zoom container.
 */
public class DialogContainer implements TargetContainer {

    private final Dialog mDialog;

    DialogContainer(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public ViewGroup getDecorView() {
        return (ViewGroup) mDialog.getWindow().getDecorView();
    }
}
