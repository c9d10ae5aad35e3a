package de.velrato.boschsi.chargeandpay.android.filter;

import android.content.Context;

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.StationEntity;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;

import v.d;
import v.t_2;

/**
 * After the server accepts the save, the entity is persisted through the owner. Failures only go
 * through the base error handling.
 */
class SaveFilterCallback extends ErrorHandlingCallback<Void> {

	final MapFragment owner;
	final StationEntity filterEntity;

	SaveFilterCallback(MapFragment owner, Context context, StationEntity entity) {
		super(context);
		this.owner = owner;
		this.filterEntity = entity;
	}

	@Override
	public void a(d<Void> call, t_2<Void> response) {
		super.a(call, response);
		// The entity is persisted only when the response reports success.
		if (response.e()) {
			owner.persistEntry(filterEntity);
		}
	}

	@Override
	public void b(d<Void> call, Throwable throwable) {
		super.b(call, throwable);
	}
}
