/*
 * Treats a DialogFragment as its dialog, read once at construction and passed to DialogContainer.
 */
package com.star.pibbledev.services.global.customView.videozoomy;

import android.app.DialogFragment;

public class DialogFragmentContainer extends DialogContainer {

    DialogFragmentContainer(DialogFragment dialogFragment) {
        super(dialogFragment.getDialog());
    }
}
