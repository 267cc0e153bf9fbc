/*
 * Defines a Binder interface for reading and writing named blocks of bytes across processes. It
 * has a stub that the serving side extends and a proxy that callers receive. A caller gets a
 * DataPort from DataPortStub.asInterface. Each proxy call packs DESCRIPTOR and its arguments into
 * a Parcel, sends them under a transaction code and unpacks the reply. On the serving side,
 * onTransact reads the same fields in the same order, calls the abstract method and writes the
 * result back. Codes and field order must stay in step on both sides.
 */
package com.framework.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DataPort extends IInterface {

    abstract class DataPortStub extends Binder implements DataPort {

        /**
         * Every proxy call writes this as the interface token, and enforceInterface in onTransact
         * checks it, so both ends must use the same string. asInterface also uses it as the key to
         * find a local object.
         */
        private static final String DESCRIPTOR = "valledor.framework.sdk.IDataPort";

        /**
         * Proxy and stub share these codes. Renumbering one side alone would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_getDataLength = 1;
        static final int TRANSACTION_readData = 2;
        static final int TRANSACTION_putData = 3;

        public DataPortStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process and is a DataPort. Otherwise returns a proxy that forwards each call over the
         * binder.
         */
        public static DataPort asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DataPort))) {
                return ((DataPort) iin);
            }
            return new DataPortProxy(obj);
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
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getDataLength:
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                long dataLength = getDataLength(name);
                reply.writeNoException();
                reply.writeLong(dataLength);
                return true;
            // The caller's buffer is rebuilt from its length alone. The proxy sends the size, or
            // -1 for no buffer, and here a fresh array of that size, or null, is passed to
            // readData. The count and then the filled array go back, in that order.
            case TRANSACTION_readData: {
                data.enforceInterface(DESCRIPTOR);
                String namea = data.readString();
                int length = data.readInt();
                byte[] inBuf = null;
                if (length >= 0) {
                    inBuf = new byte[length];
                }
                int count = readData(namea, inBuf);
                reply.writeNoException();
                reply.writeInt(count);
                reply.writeByteArray(inBuf);
                return true;
            }
            // Reads the name, the byte array and the offset in the order the proxy wrote them.
            // createByteArray yields null if the proxy wrote a null array.
            case TRANSACTION_putData: {
                data.enforceInterface(DESCRIPTOR);
                String nameb = data.readString();
                byte[] buf = data.createByteArray();
                int off = data.readInt();
                putData(nameb, buf, off);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not handled above fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class DataPortProxy implements DataPort {

            private IBinder remote;

            DataPortProxy(IBinder remoteIn) {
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
            public long getDataLength(String name) throws RemoteException {
                // Parcels come from a shared pool. They are recycled in finally so they go back
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long dataLength;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(TRANSACTION_getDataLength, data, reply, 0);
                    // Rethrows any exception the serving side reported. writeNoException on that
                    // side is what lets this call pass.
                    reply.readException();
                    dataLength = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return dataLength;
            }

            @Override
            public void putData(String name, byte[] buf, int off)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeByteArray(buf);
                    data.writeInt(off);
                    remote.transact(TRANSACTION_putData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int readData(String name, byte[] inBuf)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int bytesRead = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    // -1 tells the serving side that no buffer was given, so it passes null to
                    // readData.
                    if (inBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(inBuf.length);
                    }
                    remote.transact(TRANSACTION_readData, data, reply, 0);
                    reply.readException();
                    // The count is read before the array because the stub writes them in that
                    // order. For example, a 16-byte inBuf sends 16, the stub fills and returns a
                    // 16-byte array, and readByteArray copies it into inBuf.
                    bytesRead = reply.readInt();
                    // copies the returned bytes into the caller's buffer
                    if (inBuf != null) {
                        reply.readByteArray(inBuf);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return bytesRead;
            }
        }
    }

    /**
     * A server implements these through DataPortStub. Through the proxy, each call blocks until
     * the reply arrives.
     */
    public long getDataLength(String name) throws RemoteException;

    public void putData(String name, byte[] buf, int off)
            throws RemoteException;

    public int readData(String name, byte[] inBuf) throws RemoteException;
}
