package de.velrato.boschsi.chargeandpay.android.account;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.advanceUntil;
import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.idleFor;
import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.shownAlert;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.app.lib.widget.BoschLoaderDialog;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Input on the account screens. Their loading indicators (BoschActivityIndicatorInline) animate
 * without end, as on a device, so {@link #holdFrames()} stops frames from moving the clock on by
 * themselves and the main looper only runs in bounded steps ({@link #settle}).
 */
final class Screens {
    private Screens() {
    }

    static void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Back to Robolectric's default (frames move the clock on); call after the activities are closed. */
    static void releaseFrames() {
        ShadowChoreographer.setPaused(false);
    }

    /** Runs the main looper (frames included) in 50 ms steps until the condition holds (at most 10 s). */
    static void settle(BooleanSupplier condition) {
        advanceUntil(condition, 50, 10000);
    }

    /**
     * Fields are either TextInputLayout wrappers or plain EditTexts. Any other view fails the
     * cast.
     */
    static void type(View field, String text) {
        (field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (EditText) field).setText(text);
        // Lets text watchers and posted validation run, so the next assertion sees the updated
        // button state.
        idleFor(50);
    }

    static String text(View field) {
        return (field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (EditText) field).getText().toString();
    }

    static void click(View view) {
        // performClick returns false when no click listener is set, so a tap on a view that
        // ignores it fails here.
        assertTrue(view.performClick());
        idleFor(50);
    }

    static void check(View switchView, boolean on) {
        ((SwitchCompat) switchView).setChecked(on);
        idleFor(50);
    }

    /** Selects the item with the given id once the list is loaded and waits for the selection. */
    static void choose(Spinner spinner, String itemId) {
        // More than one item means the list has loaded beyond its first entry.
        settle(() -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            // There is no break: if ids repeat, the last match wins. With no match, the settle
            // below fails after 10 s.
            if (((SpinnerList) spinner.getItemAtPosition(i)).getId().equals(itemId)) spinner.setSelection(i);
        }
        // The selection is reported through posted frames, so it is awaited rather than read at
        // once.
        settle(() -> ((SpinnerList) spinner.getSelectedItem()).getId().equals(itemId));
    }

    /** How many times the main screen's loading dialog (shown while a request runs) has come up so far. */
    static int loads() {
        int n = 0;
        // Counts every loader dialog shown since the test began, including closed ones, so the
        // count only grows.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof BoschLoaderDialog) n++;
        return n;
    }

    /** Waits until the loading dialog has come up more often than {@code before} and is gone again. */
    static void awaitLoaded(int before) {
        settle(() -> {
            // Without this check, a wait started before the request would pass at once, since no
            // loader is showing yet.
            if (loads() <= before) return false;
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof BoschLoaderDialog && d.isShowing()) return false;
            return true;
        });
    }

    /** Taps the shown dialog's positive button. */
    static void confirmDialog() {
        click(shownAlert().getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
