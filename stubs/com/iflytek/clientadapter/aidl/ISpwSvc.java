// Stand-in for the binder interface of the iFlytek voice-core service
// (com.iflytek.clientadapter.aidl.ISpwSvc, not served by a registry; the service is another app on
// the car and is not rebuilt), as com/iflytek/clientadapter/spw/CSpwSession binds and calls it.
package com.iflytek.clientadapter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpwSvc extends IInterface {

    String getSpwResult(String poi, String query, int gran, int grade) throws RemoteException;

    abstract class Stub extends Binder implements ISpwSvc {
        private static final String DESCRIPTOR = "com.iflytek.clientadapter.aidl.ISpwSvc";
        static final int TRANSACTION_getSpwResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy that calls across.
         */
        public static ISpwSvc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISpwSvc) {
                return (ISpwSvc) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getSpwResult) {
                data.enforceInterface(DESCRIPTOR);
                String result = getSpwResult(data.readString(), data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISpwSvc {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getSpwResult(String poi, String query, int gran, int grade) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(poi);
                    data.writeString(query);
                    data.writeInt(gran);
                    data.writeInt(grade);
                    mRemote.transact(TRANSACTION_getSpwResult, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
