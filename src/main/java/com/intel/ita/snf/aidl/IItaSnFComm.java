/*
 * Defines the binder interface through which clients drive the store-and-forward service, and the
 * Stub and Proxy that carry its ten calls between processes. A client gets an implementation from
 * Stub.asInterface: the Stub itself when the binder lives in the same process, otherwise a Proxy.
 * The Proxy writes the interface token and then each argument into a Parcel and sends it under the
 * call's transaction code. The Stub's onTransact checks the token, reads the arguments back in the
 * same order, calls the method the service implements, and writes a no-exception marker followed
 * by the result. A Parcel carries no field names, so each call's code, argument order and types
 * must match on both sides.
 */
package com.intel.ita.snf.aidl;

import android.os.Parcel;
import android.os.RemoteException;

import com.intel.ita.snf.doc.JMessage;
import com.intel.ita.snf.doc.Journal;

/**
 * Binder interface of the SnF service: its configurations and the journals and messages of its database.
 */
public interface IItaSnFComm extends android.os.IInterface {
    /**
     * Each method declares RemoteException because a call through a Proxy can fail in the binder
     * transport.
     */
    public abstract boolean openDbConnection(boolean open) throws RemoteException;
    public abstract long configure(int closeFileInterval, int maxMessages, String fileId, ISnFServiceCallback callback) throws RemoteException;
    public abstract boolean removeConfiguration(long configId) throws RemoteException;
    public abstract boolean setNetworkState(long configId, int networkType) throws RemoteException;
    public abstract long insertJournal(Journal journal) throws RemoteException;
    public abstract Journal[] getJournals(String selection, String[] selectionArgs, String orderBy) throws RemoteException;
    public abstract long insertJournalMessage(JMessage message) throws RemoteException;
    public abstract long getRowCount(String table, String where) throws RemoteException;
    public abstract long delete(String table, String where) throws RemoteException;
    public abstract void rawQuery(String query) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IItaSnFComm
    {
        /**
         * Written by the Proxy as the interface token of every call and checked by
         * enforceInterface on the Stub side, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.intel.ita.snf.aidl.IItaSnFComm";

        /**
         * The codes form the contiguous range 1 to 10, starting at IBinder.FIRST_CALL_TRANSACTION;
         * the range check in onTransact relies on this, so a new call needs the next number and a
         * new upper bound there.
         */
        static final int TRANSACTION_openDbConnection = 1;
        static final int TRANSACTION_configure = 2;
        static final int TRANSACTION_removeConfiguration = 3;
        static final int TRANSACTION_setNetworkState = 4;
        static final int TRANSACTION_insertJournal = 5;
        static final int TRANSACTION_getJournals = 6;
        static final int TRANSACTION_insertJournalMessage = 7;
        static final int TRANSACTION_getRowCount = 8;
        static final int TRANSACTION_delete = 9;
        static final int TRANSACTION_rawQuery = 10;

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this stub under DESCRIPTOR, so queryLocalInterface on this binder returns
            // the stub itself and asInterface in the same process skips parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder with a local owner under DESCRIPTOR gives that owner
         * directly. Any other binder, including one that only forwards transact, gets wrapped in a
         * new Proxy.
         */
        public static com.intel.ita.snf.aidl.IItaSnFComm asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against an owner registered under the same descriptor
            // that does not implement this interface; such a binder falls through to a Proxy.
            if (((iin != null) && (iin instanceof IItaSnFComm))) {
                return ((IItaSnFComm) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system's request for the descriptor, and it carries no
            // token to check, so it is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 10 go to Binder's own handling, which covers the system codes and
            // returns false for unknown ones.
            if (code < TRANSACTION_openDbConnection || code > TRANSACTION_rawQuery) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token that Proxy.obtain wrote first, and throws SecurityException if it is
            // not DESCRIPTOR, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_openDbConnection: {
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    boolean result = openDbConnection(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_configure: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    String arg2 = data.readString();
                    // The callback arrives as a binder and is turned back into an
                    // ISnFServiceCallback; a null binder gives a null callback, matching the
                    // Proxy's write of null.
                    ISnFServiceCallback arg3 = ISnFServiceCallback.Stub.asInterface(data.readStrongBinder());
                    long result = configure(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_removeConfiguration: {
                    boolean result = removeConfiguration(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setNetworkState: {
                    long arg0 = data.readLong();
                    int arg1 = data.readInt();
                    boolean result = setNetworkState(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_insertJournal: {
                    // A leading int flags presence: 0 means the caller passed null, and
                    // insertJournal then receives null; otherwise Journal's CREATOR reads the
                    // fields that Journal.writeToParcel wrote.
                    Journal arg0 = data.readInt() != 0 ? Journal.CREATOR.createFromParcel(data) : null;
                    long result = insertJournal(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getJournals: {
                    String arg0 = data.readString();
                    // createStringArray returns null when the Proxy wrote a null array, so
                    // selectionArgs may reach getJournals as null.
                    String[] arg1 = data.createStringArray();
                    String arg2 = data.readString();
                    Journal[] result = getJournals(arg0, arg1, arg2);
                    reply.writeNoException();
                    // writeTypedArray writes the length and then each element behind its own
                    // presence flag; a null result is written as length -1, which createTypedArray
                    // on the Proxy side turns back into null.
                    reply.writeTypedArray(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_insertJournalMessage: {
                    JMessage arg0 = data.readInt() != 0 ? JMessage.CREATOR.createFromParcel(data) : null;
                    long result = insertJournalMessage(arg0);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getRowCount: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    long result = getRowCount(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_delete: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    long result = delete(arg0, arg1);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                default: {
                    rawQuery(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Runs in the client process. Each method builds a data Parcel with obtain, writes its
         * arguments in the order the matching case in onTransact reads them, and passes it to
         * call.
         */
        private static class Proxy implements IItaSnFComm {
            /**
             * The remote service binder that every transaction goes to; asBinder hands it out so
             * the proxy can be passed on to other calls.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends the call's arguments, written by the caller after the interface token, and
             * returns the reply with its exception read; the caller reads the result and recycles it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // Throws the exception the service side wrote into the reply, if any. A reply
                    // that starts with writeNoException passes, and the reply is then positioned
                    // at the result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply never reaches a caller, so it is recycled here before
                    // the exception is rethrown.
                    reply.recycle();
                    throw e;
                } finally {
                    // The data Parcel is recycled on success and on failure alike, so callers must
                    // not touch it after passing it to call.
                    data.recycle();
                }
            }

            /**
             * Writes the interface token first because the Stub's enforceInterface reads it before
             * any argument.
             */
            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Writes the presence flag that the Stub tests with readInt() != 0: 1 followed by the
             * object's fields, or 0 alone for null.
             */
            private static void writeParcelable(Parcel data, android.os.Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Reads the int result the Stub wrote for a boolean, then recycles the reply that call
             * returned, even if the read throws.
             */
            private boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads the long result and recycles the reply, as readBoolean does for boolean
             * results.
             */
            private long readLong(Parcel reply) {
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean openDbConnection(boolean open) throws RemoteException {
                Parcel _data = obtain();
                // Encoded as 1 or 0 to match the Stub's readInt() != 0.
                _data.writeInt(open ? 1 : 0);
                return readBoolean(call(Stub.TRANSACTION_openDbConnection, _data));
            }

            @Override
            public long configure(int closeFileInterval, int maxMessages, String fileId, ISnFServiceCallback callback) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(closeFileInterval);
                _data.writeInt(maxMessages);
                _data.writeString(fileId);
                // A null callback is sent as a null binder, which the Stub turns back into a null
                // callback.
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return readLong(call(Stub.TRANSACTION_configure, _data));
            }

            @Override
            public boolean removeConfiguration(long configId) throws RemoteException {
                Parcel _data = obtain();
                _data.writeLong(configId);
                return readBoolean(call(Stub.TRANSACTION_removeConfiguration, _data));
            }

            @Override
            public boolean setNetworkState(long configId, int networkType) throws RemoteException {
                Parcel _data = obtain();
                _data.writeLong(configId);
                _data.writeInt(networkType);
                return readBoolean(call(Stub.TRANSACTION_setNetworkState, _data));
            }

            @Override
            public long insertJournal(Journal journal) throws RemoteException {
                Parcel _data = obtain();
                writeParcelable(_data, journal);
                return readLong(call(Stub.TRANSACTION_insertJournal, _data));
            }

            @Override
            public Journal[] getJournals(String selection, String[] selectionArgs, String orderBy) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(selection);
                _data.writeStringArray(selectionArgs);
                _data.writeString(orderBy);
                // The reply stays open after call so the typed array can be read from it; it is
                // recycled afterwards here instead of through readLong or readBoolean.
                Parcel _reply = call(Stub.TRANSACTION_getJournals, _data);
                try {
                    return _reply.createTypedArray(Journal.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public long insertJournalMessage(JMessage message) throws RemoteException {
                Parcel _data = obtain();
                writeParcelable(_data, message);
                return readLong(call(Stub.TRANSACTION_insertJournalMessage, _data));
            }

            @Override
            public long getRowCount(String table, String where) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(table);
                _data.writeString(where);
                return readLong(call(Stub.TRANSACTION_getRowCount, _data));
            }

            @Override
            public long delete(String table, String where) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(table);
                _data.writeString(where);
                return readLong(call(Stub.TRANSACTION_delete, _data));
            }

            @Override
            public void rawQuery(String query) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(query);
                // rawQuery returns nothing, but call still checks the reply for an exception
                // before the reply is recycled.
                call(Stub.TRANSACTION_rawQuery, _data).recycle();
            }
        }
    }
}
