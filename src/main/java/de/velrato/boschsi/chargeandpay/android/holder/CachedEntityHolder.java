/*
 * Wraps a single ConnectorEntity passed to the constructor and returns that same reference from
 * getEntity.
 */
package de.velrato.boschsi.chargeandpay.android.holder;

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.ConnectorEntity;

/**
 * Holder for a cached {@link ConnectorEntity} object.
 */
public class CachedEntityHolder {

    /**
     * Package-private and not final, so same-package code can read or replace it directly.
     */
    ConnectorEntity entity;

    public CachedEntityHolder(ConnectorEntity entity) {
        this.entity = entity;
    }

    public ConnectorEntity getEntity() {
        return entity;
    }
}
