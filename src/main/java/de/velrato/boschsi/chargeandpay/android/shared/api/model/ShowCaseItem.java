package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import me.toptas.fancyshowcase.FocusShape;

/**
 * Holds the settings for one highlight: a view id, a title int, a gravity int and a FocusShape. It
 * has no Gson annotations, so it is not bound to JSON keys.
 */
public class ShowCaseItem {

    private int mGravity;
    /**
     * Stored as an int rather than text, and passed back unchanged by getTitle.
     */
    private int mTitle;
    private FocusShape mType;
    private int mViewId;

    public int getGravity() {
        return mGravity;
    }

    public int getTitle() {
        return mTitle;
    }

    public FocusShape getType() {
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

    public void setType(FocusShape mType) {
        this.mType = mType;
    }

    public void setViewId(int mViewId) {
        this.mViewId = mViewId;
    }
}
