/*
 * Binder IPC contract for group network management. The Stub decodes incoming transactions and
 * dispatches them to the implementation, while the Proxy encodes calls for a remote binder. Each
 * request starts with the interface token, followed by the arguments in parameter order, and the
 * receiving side checks the token and reads them back in the same order. Each method's reply
 * starts with the exception header, then any return value. Booleans travel as 1 or 0, and an
 * HwGroup argument is preceded by a 1 or 0 presence flag.
 */
package com.huawei.android.airsharing.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.airsharing.api.HwGroup;

import java.util.List;

public interface IAidlHwGroupManager extends IInterface {
    static abstract class Stub extends Binder implements IAidlHwGroupManager {
        /**
         * This is the interface token. The Proxy writes it into every request, and
         * enforceInterface in onTransact rejects a request whose token differs, so both sides must
         * agree on this exact string.
         */
        private static final String DESCRIPTOR = "com.huawei.android.airsharing.client.IAidlHwGroupManager";
        /**
         * Transaction codes are the wire identity of each method. Proxy and Stub must use the same
         * number for the same call, so a peer built with a different table would invoke the wrong
         * method.
         */
        static final int TRANSACTION_inviteInstaller = 1;
        static final int TRANSACTION_buildGroup = 2;
        static final int TRANSACTION_scanGroups = 3;
        static final int TRANSACTION_cancelConnect = 4;
        static final int TRANSACTION_disconnect = 5;
        static final int TRANSACTION_closeGroup = 6;
        static final int TRANSACTION_connectToGroup = 7;
        static final int TRANSACTION_getNetworkName = 8;
        static final int TRANSACTION_forgetNetwork = 9;
        static final int TRANSACTION_getGroupList = 10;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can hand it
            // straight back to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the local object when the binder is in this
         * process and implements the interface. Otherwise returns a Proxy that marshals each call
         * over transact.
         */
        public static IAidlHwGroupManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAidlHwGroupManager)) {
                return new Proxy(obj);
            }
            return (IAidlHwGroupManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case verifies the token, reads arguments in the order the matching Proxy method
            // wrote them, and calls the implementation. It then writes the no-exception header
            // followed by any result, and returns true to tell Binder the code was handled.
            boolean _result;
            switch (code) {
                case TRANSACTION_inviteInstaller:
                    data.enforceInterface(DESCRIPTOR);
                    inviteInstaller(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_buildGroup:
                    data.enforceInterface(DESCRIPTOR);
                    _result = buildGroup(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_scanGroups:
                    data.enforceInterface(DESCRIPTOR);
                    scanGroups(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelConnect:
                    data.enforceInterface(DESCRIPTOR);
                    cancelConnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_closeGroup:
                    data.enforceInterface(DESCRIPTOR);
                    _result = closeGroup(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_connectToGroup:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 means the caller passed null. Otherwise the HwGroup fields
                    // follow and are read before the password string, which always comes last.
                    HwGroup group = data.readInt() != 0 ? HwGroup.CREATOR.createFromParcel(data) : null;
                    connectToGroup(group, data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getNetworkName:
                    data.enforceInterface(DESCRIPTOR);
                    String name = getNetworkName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case TRANSACTION_forgetNetwork:
                    data.enforceInterface(DESCRIPTOR);
                    forgetNetwork(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getGroupList:
                    data.enforceInterface(DESCRIPTOR);
                    List<HwGroup> groups = getGroupList();
                    reply.writeNoException();
                    // writeTypedList writes the list length and then each element, or -1 for a
                    // null list. createTypedArrayList on the Proxy side decodes this back.
                    reply.writeTypedList(groups);
                    return true;
                // Answers the framework's descriptor query with the token string alone; no
                // arguments are read.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling, which returns false
                    // for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the binder is not a local object. It holds only the
         * remote binder and builds fresh parcels for every call.
         */
        private static class Proxy implements IAidlHwGroupManager {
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
             * Performs a synchronous transact (flags 0), and readException rethrows any exception
             * the remote side recorded. The request parcel is recycled in the finally block. The
             * caller owns the returned reply and must read its result before recycling it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every request begins with the interface token so that enforceInterface on the Stub
             * side accepts it.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(Stub.DESCRIPTOR);
                return data;
            }

            public void inviteInstaller(String apkPath) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(apkPath);
                call(TRANSACTION_inviteInstaller, _data).recycle();
            }

            public boolean buildGroup(String groupType, String pwd) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(groupType);
                _data.writeString(pwd);
                Parcel _reply = call(TRANSACTION_buildGroup, _data);
                // The Stub writes the boolean as 1 or 0 after the exception header, so any
                // non-zero value reads as true.
                boolean _result = _reply.readInt() != 0;
                _reply.recycle();
                return _result;
            }

            public void scanGroups(String groupType) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(groupType);
                call(TRANSACTION_scanGroups, _data).recycle();
            }

            public void cancelConnect() throws RemoteException {
                call(TRANSACTION_cancelConnect, obtain()).recycle();
            }

            public void disconnect() throws RemoteException {
                call(TRANSACTION_disconnect, obtain()).recycle();
            }

            public boolean closeGroup(boolean needRecover) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(needRecover ? 1 : 0);
                Parcel _reply = call(TRANSACTION_closeGroup, _data);
                boolean _result = _reply.readInt() != 0;
                _reply.recycle();
                return _result;
            }

            public void connectToGroup(HwGroup group, String pwd) throws RemoteException {
                Parcel _data = obtain();
                // The presence flag mirrors the Stub's read: 1 followed by the HwGroup fields, or
                // 0 alone for null. The password is written afterwards in both cases.
                if (group != null) {
                    _data.writeInt(1);
                    group.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                _data.writeString(pwd);
                call(TRANSACTION_connectToGroup, _data).recycle();
            }

            public String getNetworkName() throws RemoteException {
                Parcel _reply = call(TRANSACTION_getNetworkName, obtain());
                String _result = _reply.readString();
                _reply.recycle();
                return _result;
            }

            public void forgetNetwork(String ssid) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(ssid);
                call(TRANSACTION_forgetNetwork, _data).recycle();
            }

            public List<HwGroup> getGroupList() throws RemoteException {
                Parcel _reply = call(TRANSACTION_getGroupList, obtain());
                // Gives null when the service sent a null list; otherwise it builds a new list
                // with one HwGroup per written element.
                List<HwGroup> _result = _reply.createTypedArrayList(HwGroup.CREATOR);
                _reply.recycle();
                return _result;
            }
        }
    }

    /**
     * Each declaration below is a remote call; a failed transaction surfaces as RemoteException.
     */
    void inviteInstaller(String apkPath) throws RemoteException;

    boolean buildGroup(String groupType, String pwd) throws RemoteException;

    void scanGroups(String groupType) throws RemoteException;

    void cancelConnect() throws RemoteException;

    void disconnect() throws RemoteException;

    boolean closeGroup(boolean needRecover) throws RemoteException;

    void connectToGroup(HwGroup group, String pwd) throws RemoteException;

    String getNetworkName() throws RemoteException;

    void forgetNetwork(String ssid) throws RemoteException;

    List<HwGroup> getGroupList() throws RemoteException;
}
