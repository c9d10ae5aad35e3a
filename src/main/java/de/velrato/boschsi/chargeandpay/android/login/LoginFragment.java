package de.velrato.boschsi.chargeandpay.android.login;

/**
 * Adds nothing to BaseLoginFragment and uses all of its behaviour.
 */
public class LoginFragment extends BaseLoginFragment
{

}
