package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import r.b.a.c;

/**
 * Plain holder, not serialized. Gravity, title and view id are ints that stay 0 until set, and the
 * type stays null.
 */
public class ShowCaseItem {

    private int mGravity;
    private int mTitle;
    private c mType;
    private int mViewId;

    public int getGravity() {
        return mGravity;
    }

    public int getTitle() {
        return mTitle;
    }

    public c getType() {
        return mType;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setGravity(int mGravity) {
        this.mGravity = mGravity;
    }

    public void setTitle(int mTitle) {
        this.mTitle = mTitle;
    }

    public void setType(c mType) {
        this.mType = mType;
    }

    public void setViewId(int mViewId) {
        this.mViewId = mViewId;
    }
}
