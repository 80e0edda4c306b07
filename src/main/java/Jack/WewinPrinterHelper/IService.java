/*
 * 按AIDL生成代码的形式编写：
 * interface IService { String callMethodInService(); }
 */
package Jack.WewinPrinterHelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * H50打印服务接口：调用一次打印，返回结果文字
 */
public interface IService extends IInterface {

    String callMethodInService() throws RemoteException;

    /**
     * Server side of the interface: subclasses implement callMethodInService, and calls from
     * another process arrive through onTransact on a binder thread.
     */
    abstract class Stub extends Binder implements IService {
        /**
         * The Proxy writes this string as the interface token and onTransact enforces it, so both
         * sides must use the same value.
         */
        private static final String DESCRIPTOR = "Jack.WewinPrinterHelper.IService";
        static final int TRANSACTION_callMethodInService = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when obj lives in this process, so no parceling happens;
         * otherwise it returns a Proxy. A null binder gives null.
         */
        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IService) {
                return (IService) iin;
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
                case TRANSACTION_callMethodInService:
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.callMethodInService();
                    // The no-exception header goes before the result, because the Proxy reads them
                    // in that order.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String callMethodInService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_callMethodInService, data, reply, 0);
                    // Rethrows an exception reported by the service before the string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
