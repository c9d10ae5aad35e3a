/*
 * Declares an empty public class with no fields or methods.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public class Placeholder {
}
