/*
 * Defines a Binder interface through which download and install events for a named item are
 * reported to another process. The receiving side extends the stub, and the reporting side calls
 * the proxy. Each proxy method writes DESCRIPTOR and its arguments into a Parcel, sends them under
 * its own transaction code and waits for the reply. onTransact reads the fields back in the same
 * order, calls the abstract method and writes the no-exception marker, plus a long for
 * onStartInstall. Every call uses flags 0, so it is synchronous and a slow handler holds up the
 * sender.
 */
package com.framework.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FrameworkCallback extends IInterface {

    abstract class FrameworkCallbackStub extends Binder implements FrameworkCallback {

        /**
         * enforceInterface checks this on every call, and asInterface uses it to look up a local
         * object, so proxy and stub must share the same string.
         */
        private static final String DESCRIPTOR = "valledor.framework.sdk.ISAFFrameworkCallback";

        /**
         * onTransact switches on these codes and the proxy sends them, so a change must be made on
         * both sides.
         */
        static final int TRANSACTION_onPrepareDownload = 1;
        static final int TRANSACTION_onDownloadProgress = 2;
        static final int TRANSACTION_onFinishDownload = 3;
        static final int TRANSACTION_onStartInstall = 4;
        static final int TRANSACTION_onFinishInstall = 5;
        static final int TRANSACTION_onInstallTimeout = 6;

        public FrameworkCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * FrameworkService's stub uses this to turn the binder it receives in downloadPlugin into
         * a callback. A same-process FrameworkCallback is returned as is, any other binder is
         * wrapped in a proxy, and null stays null.
         */
        public static FrameworkCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof FrameworkCallback))) {
                return ((FrameworkCallback) iin);
            }
            return new FrameworkCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers Binder's descriptor query without checking a token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onPrepareDownload: {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                onPrepareDownload(name);
                reply.writeNoException();
                return true;
            }
            // progress is read before total, matching the order in which the proxy writes them.
            case TRANSACTION_onDownloadProgress: {
                data.enforceInterface(DESCRIPTOR);
                String item = data.readString();
                int progress = data.readInt();
                int total = data.readInt();
                onDownloadProgress(item, progress, total);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFinishDownload: {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                int status = data.readInt();
                onFinishDownload(name, status);
                reply.writeNoException();
                return true;
            }
            // This is the only callback that returns a value. The long from onStartInstall is
            // written after the no-exception marker, and the proxy reads them in that order.
            case TRANSACTION_onStartInstall: {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                long dataLength = onStartInstall(name);
                reply.writeNoException();
                reply.writeLong(dataLength);
                return true;
            }
            // Reads the name and then the status code, the order the proxy's onFinishInstall
            // writes them.
            case TRANSACTION_onFinishInstall: {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                int status = data.readInt();
                onFinishInstall(name, status);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onInstallTimeout: {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                onInstallTimeout(name);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not handled above fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sends each callback to the remote stub. It holds only the binder, so any state lives on
         * the receiving side.
         */
        private static class FrameworkCallbackProxy implements FrameworkCallback {

            private IBinder remote;

            FrameworkCallbackProxy(IBinder remoteIn) {
                remote = remoteIn;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPrepareDownload(String name) throws RemoteException {
                // Both parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(TRANSACTION_onPrepareDownload, data, reply, 0);
                    // Rethrows an exception the receiving handler reported through the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The parameter names differ from the stub's locals. What both sides rely on is the
             * order: item, then progress, then total.
             */
            @Override
            public void onDownloadProgress(String itemName, int progress, int total)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(itemName);
                    data.writeInt(progress);
                    data.writeInt(total);
                    remote.transact(TRANSACTION_onDownloadProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinishDownload(String name, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(code);
                    remote.transact(TRANSACTION_onFinishDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long onStartInstall(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The value starts at 0, but on a failed call transact or readException throws
                // before the return. So 0 comes back only if the receiver itself returned 0.
                long length = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    remote.transact(TRANSACTION_onStartInstall, data, reply, 0);
                    reply.readException();
                    length = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return length;
            }

            @Override
            public void onFinishInstall(String pkgName, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeInt(code);
                    remote.transact(TRANSACTION_onFinishInstall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInstallTimeout(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    remote.transact(TRANSACTION_onInstallTimeout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The receiving side implements these through FrameworkCallbackStub. Calls through the proxy
     * may throw RemoteException.
     */
    void onPrepareDownload(String name) throws RemoteException;

    void onDownloadProgress(String itemName, int progress, int total) throws RemoteException;

    void onFinishDownload(String name, int code) throws RemoteException;

    /**
     * The only method here that returns data to the sender, as a long.
     */
    long onStartInstall(String pkgName) throws RemoteException;

    void onFinishInstall(String pkgName, int code) throws RemoteException;

    void onInstallTimeout(String pkgName) throws RemoteException;
}
