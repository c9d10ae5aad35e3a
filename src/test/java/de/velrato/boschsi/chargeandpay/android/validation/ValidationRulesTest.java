/*
 * Robolectric tests for one field's validator. Each test builds an EditText and wraps it in a
 * SingleEditTextValidator with an IdentifierRule and a pair message. It registers the validator on
 * a ValidationManager that drives a button, then checks the layout's error text or the button
 * after the text changes.
 */
package de.velrato.boschsi.chargeandpay.android.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.IdentifierRule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A field's validator shows the rule's error text on its layout and takes it away once the input
 * is valid (the forms' button rules are tested through the app in LoginTest and RegistrationTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    private Context context;
    private Button button;
    private ValidationManager manager;

    @Before
    public void setUp() {
        // TextInputLayout needs a Material Components theme on its context, so the application
        // context is wrapped in one before any view is built.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        button = new Button(context);
        // The manager sets the enabled state of this button, which the second test reads as the
        // outcome of validation.
        manager = new ValidationManager(new ValidationManager.ViewEnabler(button));
    }

    private EditText field(String text) {
        EditText e = new EditText(context);
        e.setText(text);
        return e;
    }

    @Test
    public void failingFieldShowsErrorTextOnceFocusLeaves() {
        // The space makes this name fail the identifier rule, so the second text of the pair is
        // the one expected on the layout.
        EditText userField = field("max mustermann");
        TextInputLayout layout = new TextInputLayout(context);
        SingleEditTextValidator v = new SingleEditTextValidator(manager, userField, new IdentifierRule(),
                new Message.PairMessage("letters and digits", "invalid user name"), layout);
        manager.register(v);
        v.isValid();
        assertEquals("invalid user name", String.valueOf(layout.getError()));
        // No isValid call follows, so the error is cleared by the validator reacting to the text
        // change itself.
        userField.setText("max");
        assertEquals(null, layout.getError());
    }

    @Test
    public void fieldWithoutALayoutIsValidatedAllTheSame() {
        EditText userField = field("max mustermann");
        SingleEditTextValidator v = new SingleEditTextValidator(manager, userField, new IdentifierRule(),
                new Message.PairMessage("letters and digits", "invalid user name"), null);
        manager.register(v);
        assertFalse(v.isValid());
        userField.setText("max");
        // The button is expected on right after the edit, so the manager re-checks its validator
        // even when no layout was given.
        assertTrue(button.isEnabled());
    }
}
