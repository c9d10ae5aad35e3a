package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Spot Identification contains the information required to identify a Spot.
 * Contains either logical or physical identifiers for a spot.
 */
public class SpotIdentification implements Comparable<SpotIdentification> {

	/**
	 * The three final ids are only set by the no-arg constructor; Gson writes them reflectively
	 * when parsing.
	 */
	@SerializedName("spotGroupId")
	private final String mSpotGroupId;

	@SerializedName("roamingPartnerId")
	private final String mRoamingPartnerId;

	@SerializedName("physicalId")
	private final String mPhysicalId;

	@SerializedName("spotLogicalId")
	private String mLogicalId;

	@SerializedName("evseId")
	private String mEvseId;

	@SerializedName("roamingProtocol")
	private RoamingProtocol mRoamingProtocol;

	/**
	 * Create empty {@link SpotIdentification}.
	 */
	public SpotIdentification() {
		mSpotGroupId = "";
		mRoamingPartnerId = "";
		mPhysicalId = "";
		mLogicalId = "0";
		mEvseId = "";
	}

	/**
	 * Natural order is by EVSE id only; a null id on either side throws.
	 */
	@Override
	public int compareTo(SpotIdentification otherIdentification) {
		return mEvseId.compareTo(otherIdentification.mEvseId);
	}

	/**
	 * Identity is the EVSE id alone, so spots differing only in group, partner or logical id are
	 * equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof SpotIdentification)) {
			return false;
		}
		SpotIdentification spotIdentification = (SpotIdentification) object;
		return !(mEvseId == null ? spotIdentification.mEvseId != null : !mEvseId.equals(spotIdentification.mEvseId));
	}

	/**
	 * @return evseId of spot
	 */
	public String getEvseId() {
		return mEvseId;
	}

	/**
	 * Hash uses only the EVSE id, consistent with equals.
	 */
	@Override
	public int hashCode() {
		return mEvseId == null ? 0 : mEvseId.hashCode();
	}

	/**
	 * @param evseId the evseId to set
	 */
	public void setEvseId(String evseId) {
		mEvseId = evseId;
	}

	public void setLogicalId(final String logicalId) {
		mLogicalId = logicalId;
	}

	/**
	 * Supported Roaming Protocols
	 */
	public enum RoamingProtocol {
		BBP, HUBJECT, OMNICHARGE, NONE
	}
}
