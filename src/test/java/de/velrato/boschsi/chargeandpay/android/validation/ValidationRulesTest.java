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
import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.AnyOf;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EditTextEquals;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EmailRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.IdentifierRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.Password6Rule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.Password8Rule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.PairedEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login form (user name, password of 6 or 8) and the registration form (e-mail, user name,
 * password of 8, confirmation) wired as BaseAccountFragment and RegistrationFormFragment wire them:
 * the button follows the ValidationManager while the fields are typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    private Context context;
    private Button button;
    private ValidationManager manager;

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        button = new Button(context);
        manager = new ValidationManager(new ValidationManager.ViewEnabler(button));
    }

    private EditText field(String text) {
        EditText e = new EditText(context);
        e.setText(text);
        return e;
    }

    private SingleEditTextValidator validate(EditText field, Rule<CharSequence> rule) {
        SingleEditTextValidator v = new SingleEditTextValidator(manager, field, rule,
                new Message.PairMessage("helper", "error"), new TextInputLayout(context));
        manager.register(v);
        return v;
    }

    /** BaseAccountFragment.setupValidators: user name and a password of 6 or 8 characters. */
    private EditText[] loginForm(String user, String password) {
        EditText userField = field(user);
        EditText passwordField = field(password);
        validate(userField, new IdentifierRule());
        validate(passwordField, new AnyOf(new Password6Rule(), new Password8Rule()));
        manager.evaluate();
        return new EditText[]{userField, passwordField};
    }

    /** RegistrationFormFragment.setupValidators without the terms switch. */
    private EditText[] registrationForm(String email, String password, String confirmation) {
        EditText emailField = field(email);
        EditText userField = field("max_1");
        EditText passwordField = field(password);
        EditText confirmField = field(confirmation);
        validate(emailField, new EmailRule());
        validate(userField, new IdentifierRule());
        validate(passwordField, new Password8Rule());
        manager.register(new PairedEditTextValidator(manager, confirmField, passwordField, new EditTextEquals(passwordField),
                new Message.PairMessage("helper", "error"), new TextInputLayout(context)));
        manager.evaluate();
        return new EditText[]{emailField, userField, passwordField, confirmField};
    }

    @Test
    public void userNameTakesLettersDigitsDashAndUnderscoreOnly() {
        EditText[] form = loginForm("max mustermann", "secret");
        assertFalse(button.isEnabled());
        form[0].setText("Max-Mustermann_7");
        assertTrue(button.isEnabled());
        form[0].setText("a123456789012345678901234567890123");
        assertFalse(button.isEnabled());
    }

    @Test
    public void loginAcceptsLegacyPasswordsOfSixCharacters() {
        EditText[] form = loginForm("max", "12345");
        assertFalse(button.isEnabled());
        form[1].setText("123456");
        assertTrue(button.isEnabled());
    }

    @Test
    public void registrationNeedsPasswordsOfEightCharacters() {
        EditText[] form = registrationForm("max@example.com", "1234567", "1234567");
        assertFalse(button.isEnabled());
        form[2].setText("12345678");
        form[3].setText("12345678");
        assertTrue(button.isEnabled());
    }

    @Test
    public void emailNeedsAddressWithDomain() {
        EditText[] form = registrationForm("max.example.com", "12345678", "12345678");
        assertFalse(button.isEnabled());
        form[0].setText("max@example.com");
        assertTrue(button.isEnabled());
    }

    @Test
    public void confirmationMustEqualPasswordAndFollowsItsEdits() {
        EditText[] form = registrationForm("max@example.com", "12345678", "12345679");
        assertFalse(button.isEnabled());
        form[2].setText("12345679");
        assertTrue(button.isEnabled());
    }

    @Test
    public void failingFieldShowsErrorTextOnceFocusLeaves() {
        EditText userField = field("max mustermann");
        TextInputLayout layout = new TextInputLayout(context);
        SingleEditTextValidator v = new SingleEditTextValidator(manager, userField, new IdentifierRule(),
                new Message.PairMessage("letters and digits", "invalid user name"), layout);
        manager.register(v);
        v.isEnabled();
        assertEquals("invalid user name", String.valueOf(layout.getError()));
        userField.setText("max");
        assertEquals(null, layout.getError());
    }
}
