/*
 * Holds one journal record and passes it through Parcels. The record is a long id plus metadata,
 * key and status strings. writeToParcel, the Parcel constructor behind CREATOR and readFromParcel
 * handle the four fields in one order: id, metadata, key, status. Each field is written as a
 * Serializable, so any field change must be made in all three methods.
 */
package com.intel.ita.snf.doc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Journal object
 */

public class Journal implements Parcelable{

    private long journalID;
    private String metaData;
    private String key;
    private String status;

    public Journal(long journalID, String metaData, String key, String status) {
        this.journalID = journalID;
        this.metaData = metaData;
        this.key = key;
        this.status = status;
    }

    /**
     * Package-private, so only code in this package can create an empty journal and fill it
     * through the setters.
     */
    Journal(){

    }

    @Override
    public String toString(){
        // Labels each field; for example, id 3 with key "k" gives "JournalID: 3, MetaData: ...,
        // Key: k, Status: ...".
        StringBuilder result = new StringBuilder();
        result.append("JournalID: ").append(this.journalID).append(
                ", MetaData: ").append(this.metaData).append(
                ", Key: ").append(this.key).append(
                ", Status: ").append(this.status);

        return result.toString();
    }

    public long getJournalID() {
        return journalID;
    }

    public void setJournalID(long journalID) {
        this.journalID = journalID;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    protected Journal(Parcel in) {
        // The cast unboxes the Long stored by writeToParcel, and the read order must match that
        // method.
        this.setJournalID((long) in.readSerializable());
        this.setMetaData((String) in.readSerializable());
        this.setKey((String) in.readSerializable());
        this.setStatus((String) in.readSerializable());
    }

    public static final Parcelable.Creator<Journal> CREATOR = new Parcelable.Creator<Journal>() {
        @Override
        public Journal[] newArray(int size) {
            return new Journal[size];
        }
        @Override
        public Journal createFromParcel(Parcel in) {
            // Parcel helpers use this to rebuild Journal objects and arrays.
            return new Journal(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is autoboxed to Long before writing; the strings may be null.
        dest.writeSerializable(this.getJournalID());
        dest.writeSerializable(this.getMetaData());
        dest.writeSerializable(this.getKey());
        dest.writeSerializable(this.getStatus());
    }

    public void readFromParcel(Parcel in) {
        // Uses the same order as the Parcel constructor but fills this existing object.
        this.setJournalID((long) in.readSerializable());
        this.setMetaData((String) in.readSerializable());
        this.setKey((String) in.readSerializable());
        this.setStatus((String) in.readSerializable());
    }
}
