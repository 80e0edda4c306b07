/*
 * 按AIDL生成代码的形式编写：
 * interface IPrinterService { String getPrinterName(); void register(IPrinterClient client); int queryWorkingDev(); }
 */
package com.ixvodor.wewinprinter2015_interface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 串口打印服务接口
 */
public interface IPrinterService extends IInterface {

    /**
     * Through Proxy, a null name written by the service arrives as null.
     */
    String getPrinterName() throws RemoteException;

    /**
     * The client is sent as a binder. The service side receives a Proxy when the client lives in
     * another process, the client object itself in the same process, and null for a null client.
     */
    void register(IPrinterClient client) throws RemoteException;

    /**
     * 正在工作的设备，-1表示空闲
     */
    int queryWorkingDev() throws RemoteException;

    /**
     * Service-side base class. onTransact turns each transaction code back into a call on the
     * subclass, and asInterface gives callers either that object or a Proxy.
     */
    abstract class Stub extends Binder implements IPrinterService {
        private static final String DESCRIPTOR = "com.ixvodor.wewinprinter2015_interface.IPrinterService";
        /**
         * The three codes follow the method order, starting from the first user code. Stub and
         * Proxy must agree on them.
         */
        static final int TRANSACTION_getPrinterName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_queryWorkingDev = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the service runs in the same
         * process, and otherwise a Proxy that marshals each call.
         */
        public static IPrinterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinterService) {
                return (IPrinterService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPrinterName:
                    // Every call checks the interface token before reading any arguments.
                    data.enforceInterface(DESCRIPTOR);
                    String name = this.getPrinterName();
                    // The exception header comes before the return value; Proxy reads them back in
                    // the same order.
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case TRANSACTION_register:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder plus asInterface rebuilds the client as a local object or a
                    // Proxy, so the service can call back through IPrinterClient.
                    this.register(IPrinterClient.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryWorkingDev:
                    data.enforceInterface(DESCRIPTOR);
                    int dev = this.queryWorkingDev();
                    reply.writeNoException();
                    // The working-device value goes back as a plain int, where -1 means idle as
                    // the interface says.
                    reply.writeInt(dev);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrinterService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getPrinterName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPrinterName, data, reply, 0);
                    // Must be read before the result, because the service wrote the exception
                    // header first.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void register(IPrinterClient client) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder rather than failing on asBinder().
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_register, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryWorkingDev() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_queryWorkingDev, data, reply, 0);
                    reply.readException();
                    // The int comes straight from the reply parcel without any range check.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
