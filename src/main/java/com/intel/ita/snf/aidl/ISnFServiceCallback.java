/*
 * Defines a Binder callback that passes an array of JMessage objects, a key string and a long from
 * one process to another. Stub receives incoming transactions and dispatches them to sendMessages.
 * Proxy packs the same three arguments into a Parcel on the caller's side. Both sides must write
 * and read the arguments in the same order: typed array, then string, then long. asInterface
 * chooses between the local Stub and a Proxy.
 */
package com.intel.ita.snf.aidl;

import android.os.RemoteException;

import com.intel.ita.snf.doc.JMessage;

public interface ISnFServiceCallback extends android.os.IInterface {
    public abstract void sendMessages(JMessage[] messages, String key, long regKey) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements ISnFServiceCallback
    {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use the identical string.
         */
        private static final String DESCRIPTOR = "com.intel.ita.snf.aidl.ISnFServiceCallback";

        /**
         * Proxy.sendMessages and the switch in onTransact share this transaction code; changing it
         * on one side only would send calls through to super.onTransact.
         */
        static final int TRANSACTION_sendMessages = 1;

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process and
         * implements the interface; otherwise returns a Proxy that marshals calls over the binder.
         */
        public static com.intel.ita.snf.aidl.ISnFServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISnFServiceCallback))) {
                return ((ISnFServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so a caller can check which interface
                // this binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMessages: {
                    data.enforceInterface(DESCRIPTOR);
                    // These reads mirror the write order in Proxy.sendMessages, and
                    // JMessage.CREATOR rebuilds each array element.
                    JMessage[ ] arg0 = data.createTypedArray(JMessage.CREATOR);
                    String arg1 = data.readString();
                    long arg2 = data.readLong();

                    sendMessages(arg0, arg1, arg2);
                    // Marks the call as successful, so readException on the proxy side returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code gets Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements  ISnFServiceCallback {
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

            @Override
            public void sendMessages(JMessage[] messages, String key, long regKey) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(messages, 0);
                    _data.writeString(key);
                    _data.writeLong(regKey);

                    // Flags 0 make this a blocking two-way call, so a reply parcel comes back and
                    // can be checked for an exception.
                    mRemote.transact(Stub.TRANSACTION_sendMessages, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from a shared pool and are returned here even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
