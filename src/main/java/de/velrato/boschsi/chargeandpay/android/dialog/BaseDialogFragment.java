package de.velrato.boschsi.chargeandpay.android.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;

/**
 * Base of the app's dialogs: shows itself normally while the activity is resumed, otherwise with a
 * commit that allows state loss.
 */
public class BaseDialogFragment extends DialogFragment {

    public void show(FragmentManager manager, String tag, boolean resumed) {
        if (resumed) {
            // The normal show commits with commit(), which throws once the activity state has been
            // saved.
            show(manager, tag);
        } else {
            // Not added to the back stack; after a state restore the dialog may be missing.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }
}
