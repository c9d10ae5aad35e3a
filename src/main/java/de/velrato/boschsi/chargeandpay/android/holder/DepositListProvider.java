package de.velrato.boschsi.chargeandpay.android.holder;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Deposit;

import java.util.List;

/**
 * Callers of getDeposits must expect an exception, never a list.
 */
public class DepositListProvider {

    public List<Deposit> getDeposits() {
        // not implemented: always throws a NullPointerException
        throw null;
    }
}
