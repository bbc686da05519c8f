package com.eldevan.common.model;

import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A dated server item. Sorting puts the newest createDate first; items without a date go last.
 */
public abstract class BaseModel implements Comparable<BaseModel>, Parcelable {
    protected String createDate;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /** Fills the fields from one JSON object of a server reply. */
    public abstract void fillWithJSON(JSONObject json);

    @Override
    public int compareTo(BaseModel another) {
        // "yyyy-MM-dd HH:mm:ss" sorts as text in date order.
        String a = createDate == null ? "" : createDate;
        String b = another.createDate == null ? "" : another.createDate;
        return b.compareTo(a);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
