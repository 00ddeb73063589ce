/*
 * Binder interface with two calls: open, which takes an int, and close, each answering a boolean.
 * Stub is the service-side base class; onTransact decodes each incoming transaction by its code
 * and calls the matching method. Proxy is the client side; it writes the interface token and
 * arguments into a Parcel, sends a blocking transaction and reads back an exception header and an
 * int result. asInterface picks between a local Stub and a Proxy.
 */
package com.huawei.android.airsharing.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAidlHwSenserManager extends IInterface {
    static abstract class Stub extends Binder implements IAidlHwSenserManager {
        private static final String DESCRIPTOR = "com.huawei.android.airsharing.client.IAidlHwSenserManager";
        /**
         * Transaction codes must be the same in Stub and Proxy; open is 1 and close is 2.
         */
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_open = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A Stub in the same process is returned directly with no
         * marshalling; any other binder is wrapped in a Proxy.
         */
        public static IAidlHwSenserManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAidlHwSenserManager)) {
                return new Proxy(obj);
            }
            return (IAidlHwSenserManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * enforceInterface rejects a parcel whose interface token does not match DESCRIPTOR.
         * INTERFACE_TRANSACTION answers with the descriptor, and unknown codes go to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case TRANSACTION_open:
                    data.enforceInterface(DESCRIPTOR);
                    _result = open(data.readInt());
                    reply.writeNoException();
                    // A boolean travels as an int, so true is written as 1 and false as 0; Proxy
                    // reads any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    _result = close();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAidlHwSenserManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The Parcels come from a pool and are recycled in finally, even when transact or
             * readException throws. Flag 0 makes the call synchronous, so it blocks until the
             * service replies.
             */
            public boolean open(int type) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(type);
                    this.mRemote.transact(TRANSACTION_open, _data, _reply, 0);
                    // Rethrows here any exception that the service wrote into the reply, before
                    // the result is read.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean close() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    boolean close() throws RemoteException;

    boolean open(int type) throws RemoteException;
}
