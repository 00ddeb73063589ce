/*
 * Binder IPC contract for screen sharing. The Stub unpacks incoming transactions into calls on the
 * implementation and packs their results, while the Proxy turns local calls into transactions on a
 * remote binder. Requests carry the interface token, then the arguments in parameter order.
 * Replies carry the exception header, then one of: an int, a boolean as 1 or 0, a typed HwServer
 * list, or nothing. The Proxy routes work through shared helpers: call for the raw exchange,
 * callForInt for int and boolean results, and callWithString for void calls that take one string.
 */
package com.huawei.android.airsharing.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.airsharing.api.HwServer;

import java.util.List;

public interface IAidlHwScreenSharingManager extends IInterface {
    static abstract class Stub extends Binder implements IAidlHwScreenSharingManager {
        /**
         * Must match on both sides. The Proxy writes it into each request, enforceInterface checks
         * it in onTransact, and the Stub's constructor registers under it.
         */
        private static final String DESCRIPTOR = "com.huawei.android.airsharing.client.IAidlHwScreenSharingManager";
        /**
         * Codes 1 to 15 identify the methods on the wire. Proxy and Stub share these constants, so
         * changing any number has to reach both peers together or calls land on the wrong method.
         */
        static final int TRANSACTION_startServer = 1;
        static final int TRANSACTION_stopServer = 2;
        static final int TRANSACTION_getServerList = 3;
        static final int TRANSACTION_subscribServers = 4;
        static final int TRANSACTION_unsubscribServers = 5;
        static final int TRANSACTION_connectToServer = 6;
        static final int TRANSACTION_disconnect = 7;
        static final int TRANSACTION_pause = 8;
        static final int TRANSACTION_resume = 9;
        static final int TRANSACTION_getClientCount = 10;
        static final int TRANSACTION_startUIBC = 11;
        static final int TRANSACTION_stopUIBC = 12;
        static final int TRANSACTION_setNumLimited = 13;
        static final int TRANSACTION_configWebShare = 14;
        static final int TRANSACTION_updateVersion = 15;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process that already implements the
         * interface is returned as it is. Anything else is wrapped in a Proxy.
         */
        public static IAidlHwScreenSharingManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAidlHwScreenSharingManager)) {
                return new Proxy(obj);
            }
            return (IAidlHwScreenSharingManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // _result holds boolean outcomes and _intResult holds int outcomes. Both are written
            // after writeNoException so the Proxy's readException sees the header first.
            boolean _result;
            int _intResult;
            switch (code) {
                case TRANSACTION_startServer:
                    data.enforceInterface(DESCRIPTOR);
                    // Both strings are read in the order the Proxy wrote them: server name, then
                    // server type.
                    _result = startServer(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_stopServer:
                    data.enforceInterface(DESCRIPTOR);
                    _result = stopServer();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_getServerList:
                    data.enforceInterface(DESCRIPTOR);
                    List<HwServer> servers = getServerList();
                    reply.writeNoException();
                    // Writes the list length and each HwServer, or -1 when the list is null, which
                    // the Proxy's createTypedArrayList decodes back to null.
                    reply.writeTypedList(servers);
                    return true;
                case TRANSACTION_subscribServers:
                    data.enforceInterface(DESCRIPTOR);
                    subscribServers(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unsubscribServers:
                    data.enforceInterface(DESCRIPTOR);
                    unsubscribServers();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_connectToServer:
                    data.enforceInterface(DESCRIPTOR);
                    // The int flag read first decides whether an HwServer follows. A 0 passes null
                    // to connectToServer, and the int result goes back to the caller unchanged.
                    _intResult = connectToServer(data.readInt() != 0 ? HwServer.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_intResult);
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    _intResult = pause();
                    reply.writeNoException();
                    reply.writeInt(_intResult);
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTOR);
                    _intResult = resume();
                    reply.writeNoException();
                    reply.writeInt(_intResult);
                    return true;
                case TRANSACTION_getClientCount:
                    data.enforceInterface(DESCRIPTOR);
                    _intResult = getClientCount(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_intResult);
                    return true;
                case TRANSACTION_startUIBC:
                    data.enforceInterface(DESCRIPTOR);
                    _intResult = startUIBC();
                    reply.writeNoException();
                    reply.writeInt(_intResult);
                    return true;
                case TRANSACTION_stopUIBC:
                    data.enforceInterface(DESCRIPTOR);
                    _intResult = stopUIBC();
                    reply.writeNoException();
                    reply.writeInt(_intResult);
                    return true;
                // setNumLimited returns nothing, so only the exception header goes back in the
                // reply.
                case TRANSACTION_setNumLimited:
                    data.enforceInterface(DESCRIPTOR);
                    setNumLimited(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_configWebShare:
                    data.enforceInterface(DESCRIPTOR);
                    configWebShare(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateVersion:
                    data.enforceInterface(DESCRIPTOR);
                    updateVersion(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the token string alone.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside this table go to Binder's default handling, which returns
                    // false unless it recognises a framework code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used when the binder is not a local object. Every method builds a fresh request with
         * obtain, passes it to call or a helper, and reads the reply before recycling it.
         */
        private static class Proxy implements IAidlHwScreenSharingManager {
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
             * Writes the interface token first, because every request must begin with it or the
             * Stub's enforceInterface throws.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(Stub.DESCRIPTOR);
                return data;
            }

            /**
             * Sends the request synchronously and waits for the reply, and readException rethrows
             * any exception recorded by the remote side. The request parcel is recycled in the
             * finally block, so callers must not touch it afterwards. The returned reply belongs
             * to the caller.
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
             * For methods whose reply is a single int after the exception header. Boolean methods
             * compare it with 0, so a reply of 1 gives true and 0 gives false.
             */
            private int callForInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            /**
             * Serves the three void methods that take one string: subscribServers, configWebShare
             * and updateVersion. The reply holds only the exception header and is recycled at
             * once.
             */
            private void callWithString(int code, String value) throws RemoteException {
                Parcel data = obtain();
                data.writeString(value);
                call(code, data).recycle();
            }

            public boolean startServer(String serverName, String serverType) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(serverName);
                _data.writeString(serverType);
                return callForInt(TRANSACTION_startServer, _data) != 0;
            }

            public boolean stopServer() throws RemoteException {
                return callForInt(TRANSACTION_stopServer, obtain()) != 0;
            }

            public List<HwServer> getServerList() throws RemoteException {
                // A null list sent by the service comes back as null here; otherwise there is one
                // new HwServer per element.
                Parcel _reply = call(TRANSACTION_getServerList, obtain());
                List<HwServer> _result = _reply.createTypedArrayList(HwServer.CREATOR);
                _reply.recycle();
                return _result;
            }

            public void subscribServers(String serverType) throws RemoteException {
                callWithString(TRANSACTION_subscribServers, serverType);
            }

            public void unsubscribServers() throws RemoteException {
                call(TRANSACTION_unsubscribServers, obtain()).recycle();
            }

            public int connectToServer(HwServer server) throws RemoteException {
                Parcel _data = obtain();
                // The presence flag mirrors the Stub's read: 1 followed by the address and
                // description, or 0 alone for null.
                if (server != null) {
                    _data.writeInt(1);
                    server.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                return callForInt(TRANSACTION_connectToServer, _data);
            }

            public void disconnect() throws RemoteException {
                call(TRANSACTION_disconnect, obtain()).recycle();
            }

            public int pause() throws RemoteException {
                return callForInt(TRANSACTION_pause, obtain());
            }

            public int resume() throws RemoteException {
                return callForInt(TRANSACTION_resume, obtain());
            }

            public int getClientCount(int type) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(type);
                return callForInt(TRANSACTION_getClientCount, _data);
            }

            public int startUIBC() throws RemoteException {
                return callForInt(TRANSACTION_startUIBC, obtain());
            }

            public int stopUIBC() throws RemoteException {
                return callForInt(TRANSACTION_stopUIBC, obtain());
            }

            /**
             * This setter's single argument is an int rather than a string, so it writes the
             * parcel itself instead of using callWithString.
             */
            public void setNumLimited(int num) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(num);
                call(TRANSACTION_setNumLimited, _data).recycle();
            }

            public void configWebShare(String apkName) throws RemoteException {
                callWithString(TRANSACTION_configWebShare, apkName);
            }

            public void updateVersion(String url) throws RemoteException {
                callWithString(TRANSACTION_updateVersion, url);
            }
        }
    }

    /**
     * Each declaration below is a remote call; a failed transaction surfaces as RemoteException.
     */
    boolean startServer(String serverName, String serverType) throws RemoteException;

    boolean stopServer() throws RemoteException;

    List<HwServer> getServerList() throws RemoteException;

    void subscribServers(String serverType) throws RemoteException;

    void unsubscribServers() throws RemoteException;

    int connectToServer(HwServer server) throws RemoteException;

    void disconnect() throws RemoteException;

    int pause() throws RemoteException;

    int resume() throws RemoteException;

    int getClientCount(int type) throws RemoteException;

    int startUIBC() throws RemoteException;

    int stopUIBC() throws RemoteException;

    void setNumLimited(int num) throws RemoteException;

    void configWebShare(String apkName) throws RemoteException;

    void updateVersion(String url) throws RemoteException;
}
