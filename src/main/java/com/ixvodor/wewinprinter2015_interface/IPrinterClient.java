/*
 * 按AIDL生成代码的形式编写：
 * interface IPrinterClient { void callIxvodorPrinterClient(String message); }
 */
package com.ixvodor.wewinprinter2015_interface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 打印服务回调客户端的接口（服务向客户端发送提示信息）
 */
public interface IPrinterClient extends IInterface {

    /**
     * A caller in another process blocks until the implementation returns, because the proxy sends
     * a two-way transaction.
     */
    void callIxvodorPrinterClient(String message) throws RemoteException;

    /**
     * The service-side base class. A subclass implements callIxvodorPrinterClient and receives
     * calls either directly in the same process or through onTransact when the binder is called
     * from another process.
     */
    abstract class Stub extends Binder implements IPrinterClient {
        private static final String DESCRIPTOR = "com.ixvodor.wewinprinter2015_interface.IPrinterClient";
        /**
         * The code must be the same in onTransact and in Proxy; this interface's only method takes
         * the first user transaction code.
         */
        static final int TRANSACTION_callIxvodorPrinterClient = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same process: the binder is the Stub itself, so calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinterClient) {
                return (IPrinterClient) iin;
            }
            // Another process: the binder is wrapped, so each call is written into a transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callIxvodorPrinterClient:
                    // Rejects a parcel whose interface token differs from DESCRIPTOR by throwing
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    this.callIxvodorPrinterClient(data.readString());
                    // Writes the no-exception header that Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrinterClient {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void callIxvodorPrinterClient(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    // Flags 0 make a blocking two-way call, so the reply is read even though the
                    // method returns nothing.
                    mRemote.transact(TRANSACTION_callIxvodorPrinterClient, data, reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether or not the transaction threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
