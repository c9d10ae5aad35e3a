/*
 * Holds an id and display-name pair that Gson reads from JSON, where the id may arrive under any
 * of three keys and the name under either of two. The name is also what toString returns, so a
 * list that renders items by their string form shows the name.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for spinner list items
 */
public class SpinnerList {

    /**
     * Gson fills this field from "id", "codeIso2" or "code_iso2", whichever appears.
     */
    @Expose
    @SerializedName(value = "id", alternate = {"codeIso2", "code_iso2"})
    private String id;

    @Expose
    @SerializedName(value = "displayName", alternate = {"name"})
    private String displayName;

    /**
     * Constructor for spinner list
     *
     * @param id          specific id of the item
     * @param displayName name of the item
     */
    public SpinnerList(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SpinnerList) {
            SpinnerList list = (SpinnerList) obj;
            // Two items match only when both the name and the id are equal.
            return (list.getName().equals(displayName)) && list.getId().equals(id);
        } else return false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return displayName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    /**
     * Returning the bare name lets the item be shown directly as list text.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
