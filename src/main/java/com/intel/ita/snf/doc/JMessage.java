/*
 * Holds one journalled message and moves it through Binder as a Parcelable. The seven fields are a
 * journal id, a timestamp, a message id, a payload string, a status string, an int priority and a
 * metadata string. writeToParcel, the Parcel constructor behind CREATOR and readFromParcel all
 * handle these fields in one fixed order, each boxed and written as a Serializable. Adding or
 * reordering a field therefore means changing all three together.
 */
package com.intel.ita.snf.doc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Message object
 */

public class JMessage implements Parcelable {

    private long journalID;
    private long timeStamp;
    private long messageID;
    private String messageData;
    private String status;
    private int priority;
    private String metaData;

    /**
     *  Default constructor
     */
    public JMessage(){}

    /**
     * Sets every field at once; the String fields may be null, and the parcel methods carry a null
     * through as null.
     */
    public JMessage(long journalID, long timeStamp, long messageID, String messageData, String status, int priority, String metaData) {
        this.journalID = journalID;
        this.timeStamp = timeStamp;
        this.messageID = messageID;
        this.messageData = messageData;
        this.status = status;
        this.priority = priority;
        this.metaData = metaData;
    }

    @Override
    public String toString(){

        // Joins the seven fields with a comma and a space, in parcel order; for example, journal
        // 5, time 1000 and message 7 start the string as "5, 1000, 7, ", and a null string prints
        // as "null".
        return this.journalID    + ", " +
               this.timeStamp    + ", " +
               this.messageID    + ", " +
               this.messageData  + ", " +
               this.status       + ", " +
               this.priority     + ", " +
               this.metaData;
    }

    public long getJournalID() {
        return journalID;
    }

    public void setJournalID(long journalID) {
        this.journalID = journalID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getMessageID() {
        return messageID;
    }

    public void setMessageID(long messageID) {
        this.messageID = messageID;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * The read order must match writeToParcel exactly; each cast unboxes the Serializable, so the
     * three ids must arrive as Long objects and the priority as an Integer.
     */
    protected JMessage(Parcel in) {
        this.setJournalID((long) in.readSerializable());
        this.setTimeStamp((long) in.readSerializable());
        this.setMessageID((long) in.readSerializable());
        this.setMessageData((String) in.readSerializable());
        this.setStatus((String) in.readSerializable());
        this.setPriority((int) in.readSerializable());
        this.setMetaData((String) in.readSerializable());
    }

    /**
     * Parcel.createTypedArray in the callback stub uses this to rebuild message arrays.
     */
    public static final Parcelable.Creator<JMessage> CREATOR = new Parcelable.Creator<JMessage>() {
        @Override
        public JMessage[] newArray(int size) {
            return new JMessage[size];
        }
        @Override
        public JMessage createFromParcel(Parcel in) {
            return new JMessage(in);
        }
    };

    @Override
    public int describeContents() {
        // The object carries no file descriptors, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Primitives are autoboxed before writing, so readers get Long or Integer objects back.
        dest.writeSerializable(this.getJournalID());
        dest.writeSerializable(this.getTimeStamp());
        dest.writeSerializable(this.getMessageID());
        dest.writeSerializable(this.getMessageData());
        dest.writeSerializable(this.getStatus());
        dest.writeSerializable(this.getPriority());
        dest.writeSerializable(this.getMetaData());
    }

    public void readFromParcel(Parcel in) {
        // Repeats the Parcel constructor's sequence to refill an existing instance; both must stay
        // in step with writeToParcel.
        this.setJournalID((long) in.readSerializable());
        this.setTimeStamp((long) in.readSerializable());
        this.setMessageID((long) in.readSerializable());
        this.setMessageData((String) in.readSerializable());
        this.setStatus((String) in.readSerializable());
        this.setPriority((int) in.readSerializable());
        this.setMetaData((String) in.readSerializable());
    }
}
