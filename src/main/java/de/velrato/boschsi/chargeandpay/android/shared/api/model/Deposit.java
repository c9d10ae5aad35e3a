package de.velrato.boschsi.chargeandpay.android.shared.api.model;

/** Element type of DepositListProvider's list; nothing reads its members. */
public class Deposit {
}
