/*
 * A single-method test that accepts or rejects one input value.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules;

public interface Rule<T> {
    boolean matches(T inputText);
}
