/*
 * Empty model type with no fields, constructors or methods declared.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class ConnectorInfo {
}
