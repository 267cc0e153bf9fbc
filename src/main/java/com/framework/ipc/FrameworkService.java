/*
 * Defines the Binder interface of a service that callers use to work with plugins. It covers
 * checking for updates, reading a plugin's status, starting and cancelling downloads, reading a
 * version, and starting or checking an install. A client turns the service's binder into a
 * FrameworkService through asInterface and calls the resulting proxy. The proxy packs DESCRIPTOR
 * and the arguments into a Parcel and transacts. On the service side, onTransact unpacks them,
 * calls the abstract method and writes the result. downloadPlugin also sends a FrameworkCallback
 * binder, so the service can report events back through that interface. Booleans travel as ints.
 */
package com.framework.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FrameworkService extends IInterface {

    abstract class FrameworkServiceStub extends Binder implements FrameworkService {

        /**
         * enforceInterface checks this token on every call, and asInterface uses it to find a
         * local object, so client and service must agree on it.
         */
        private static final String DESCRIPTOR = "valledor.framework.sdk.ISAFFramework";

        /**
         * Codes 1 to 10 must match on both sides. onTransact lists its cases in a different order,
         * which does not matter because it switches on the value.
         */
        static final int TRANSACTION_hasUpdate = 1;
        static final int TRANSACTION_getPluginInfo = 2;
        static final int TRANSACTION_downloadPlugin = 3;
        static final int TRANSACTION_cancel = 4;
        static final int TRANSACTION_cancelAll = 5;
        static final int TRANSACTION_getFrameworkVersion = 6;
        static final int TRANSACTION_startCheckUpdate = 7;
        static final int TRANSACTION_startIAPInstall = 8;
        static final int TRANSACTION_checkIAPinstallation = 9;
        static final int TRANSACTION_getIAPDedicateActionName = 10;

        public FrameworkServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the service is in this
         * process. Otherwise returns a proxy, so callers can use the result the same way in either
         * case.
         */
        public static FrameworkService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof FrameworkService))) {
                return ((FrameworkService) iin);
            }
            return new FrameworkServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // Booleans are sent as 1 or 0, and the proxy maps any nonzero int to true.
            case TRANSACTION_hasUpdate: {
                data.enforceInterface(DESCRIPTOR);
                boolean hasUpdate = hasUpdate();
                reply.writeNoException();
                reply.writeInt(hasUpdate ? 1 : 0);
                return true;
            }
            case TRANSACTION_getPluginInfo: {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                int status = getPluginInfo(name);
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            }
            // The callback arrives as a raw binder and becomes a FrameworkCallback. In-process it
            // is the caller's own object, across processes it is a proxy, and a null callback
            // arrives as null. Its binder is read before the item name because the proxy writes
            // them in that order.
            case TRANSACTION_downloadPlugin: {
                data.enforceInterface(DESCRIPTOR);
                FrameworkCallback cb = com.framework.ipc.FrameworkCallback.FrameworkCallbackStub
                        .asInterface(data.readStrongBinder());
                String itemName = data.readString();
                downloadPlugin(cb, itemName);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancel: {
                data.enforceInterface(DESCRIPTOR);
                String item = data.readString();
                boolean res = cancel(item);
                reply.writeNoException();
                reply.writeInt(res ? 1 : 0);
                return true;
            }
            // The version is sent as a plain int, with no token beyond the interface check.
            case TRANSACTION_getFrameworkVersion: {
                data.enforceInterface(DESCRIPTOR);
                int version = getFrameworkVersion();
                reply.writeNoException();
                reply.writeInt(version);
                return true;
            }
            case TRANSACTION_cancelAll: {
                data.enforceInterface(DESCRIPTOR);
                boolean res = cancelAll();
                reply.writeNoException();
                reply.writeInt(res ? 1 : 0);
                return true;
            }
            // Carries one string argument and returns no value, only the no-exception marker.
            case TRANSACTION_startCheckUpdate: {
                data.enforceInterface(DESCRIPTOR);
                String afPkgName = data.readString();
                startCheckUpdate(afPkgName);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkIAPinstallation: {
                data.enforceInterface(DESCRIPTOR);
                boolean checkIAPinstallation = checkIAPinstallation();
                reply.writeNoException();
                reply.writeInt(checkIAPinstallation ? 1 : 0);
                return true;
            }
            case TRANSACTION_startIAPInstall: {
                data.enforceInterface(DESCRIPTOR);
                startIAPInstall();
                reply.writeNoException();
                return true;
            }
            // The string written here may be null, and readString on the proxy side then returns
            // null.
            case TRANSACTION_getIAPDedicateActionName: {
                data.enforceInterface(DESCRIPTOR);
                String iapDedicateActionName = getIAPDedicateActionName();
                reply.writeNoException();
                reply.writeString(iapDedicateActionName);
                return true;
            }
            }
            // Codes not handled above fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Forwards each call to the service's binder. It keeps no other state, so one proxy can be
         * shared by any caller holding it.
         */
        private static class FrameworkServiceProxy implements FrameworkService {

            private IBinder remote;

            FrameworkServiceProxy(IBinder remoteIn) {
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
            public boolean hasUpdate() throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // This false is replaced by the reply's int. On a failed call the method throws
                // instead of returning it.
                boolean hasUpdate = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_hasUpdate, data, reply, 0);
                    // Rethrows an exception the service reported through writeNoException's
                    // counterpart.
                    reply.readException();
                    hasUpdate = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return hasUpdate;
            }

            @Override
            public int getPluginInfo(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int status = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(TRANSACTION_getPluginInfo, data, reply, 0);
                    reply.readException();
                    status = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return status;
            }

            @Override
            public void downloadPlugin(FrameworkCallback cb, String itemName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub's asInterface maps
                    // back to null.
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    data.writeString(itemName);
                    remote.transact(TRANSACTION_downloadPlugin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean cancel(String item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(item);
                    // The reply carries 1 or 0, and the nonzero test below turns it into the
                    // returned boolean.
                    remote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            @Override
            public boolean cancelAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelAll, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            @Override
            public int getFrameworkVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // This 0 is overwritten by the reply and is never returned for a failed call,
                // because that call throws first.
                int version = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getFrameworkVersion, data, reply, 0);
                    reply.readException();
                    version = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return version;
            }

            @Override
            public void startCheckUpdate(String afPkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(afPkgName);
                    remote.transact(TRANSACTION_startCheckUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startIAPInstall() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_startIAPInstall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the other boolean calls, this one returns from inside try. finally still
             * recycles both parcels after the int has been read.
             */
            @Override
            public boolean checkIAPinstallation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_checkIAPinstallation, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the reply's string from inside try, so it may be null if the service wrote
             * null. The parcels are recycled afterwards in finally.
             */
            @Override
            public String getIAPDedicateActionName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getIAPDedicateActionName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The service implements these through FrameworkServiceStub, and proxy calls may throw
     * RemoteException.
     */
    int getPluginInfo(String name) throws RemoteException;

    /**
     * cb receives the events for itemName. Only its binder crosses to the service.
     */
    void downloadPlugin(FrameworkCallback cb, String itemName) throws RemoteException;

    boolean hasUpdate() throws RemoteException;

    boolean cancel(String item) throws RemoteException;

    boolean cancelAll() throws RemoteException;

    int getFrameworkVersion() throws RemoteException;

    void startCheckUpdate(String afPkgName) throws RemoteException;

    void startIAPInstall() throws RemoteException;

    boolean checkIAPinstallation() throws RemoteException;

    String getIAPDedicateActionName() throws RemoteException;
}
