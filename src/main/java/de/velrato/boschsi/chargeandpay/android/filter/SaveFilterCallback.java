package de.velrato.boschsi.chargeandpay.android.filter;

import android.content.Context;

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.StationEntity;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * After the server accepts the save, the owner deletes the entity's local favourite. Failures only go
 * through the base error handling, and the local entry stays.
 */
class SaveFilterCallback extends ErrorHandlingCallback<Void> {

	final MapFragment owner;
	final StationEntity favouriteEntity;

	SaveFilterCallback(MapFragment owner, Context context, StationEntity entity) {
		super(context);
		this.owner = owner;
		this.favouriteEntity = entity;
	}

	@Override
	public void onResponse(Call<Void> call, Response<Void> response) {
		super.onResponse(call, response);
		// The local entry is deleted only when the response reports success.
		if (response.isSuccessful()) {
			owner.deleteLocalFavourite(favouriteEntity);
		}
	}

	@Override
	public void onFailure(Call<Void> call, Throwable throwable) {
		super.onFailure(call, throwable);
	}
}
