package de.velrato.boschsi.chargeandpay.android.login;

/**
 * Adds nothing to ServicesFragment and uses all of its behaviour.
 */
public class LoginFragment extends ServicesFragment
{

}
