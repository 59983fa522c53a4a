/*
 * Carries recorder audio chunks and error reports between processes over Android binder. Stub is
 * the receiving side: it registers itself under DESCRIPTOR, and onTransact unpacks each incoming
 * parcel and calls the matching method on the subclass. Proxy is the sending side: each call
 * writes the descriptor token and arguments into a parcel, makes a blocking transact and rethrows
 * any exception reported back. asInterface picks between them, so a caller in the same process
 * gets the local object and any other caller gets a Proxy. Both sides must agree on the
 * transaction codes and on the order of arguments.
 */
package com.iflytek.clientadapter.recorder.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 录音机监听
 */
public interface RecorderListener extends android.os.IInterface {
    /**
     * 数据回调
     * @param data 数据内容
     * @param lens 长度
     * @throws RemoteException 异常
     */
    public void onRecorderDataReceiver(byte[] data, int lens)
            throws RemoteException;

    /**
     * 错误回调
     * @param err 错误码
     * @param msg 错误信息
     * @throws RemoteException 异常
     */
    public void onError(int err, String msg) throws RemoteException;

    /**
     * Receivers subclass this and implement the two callbacks; it is also the object handed to the
     * other process as the binder.
     */
    public static abstract class Stub extends android.os.Binder implements
            com.iflytek.clientadapter.recorder.aidl.RecorderListener {

        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both sides must use this exact string.
         */
        private static final java.lang.String DESCRIPTOR = "com.iflytek.clientadapter.recorder.aidl.RecorderListener";

        public Stub() {
            // Registers this object so queryLocalInterface with DESCRIPTOR returns it, which is
            // how asInterface detects a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.iflytek.clientadapter.recorder.aidl.RecorderListener interface,
         * generating a proxy if needed.
         */
        public static com.iflytek.clientadapter.recorder.aidl.RecorderListener asInterface(
                android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            // A local match means the binder lives in this process, so calls go straight to the
            // object without parceling.
            if (((iin != null) && (iin instanceof com.iflytek.clientadapter.recorder.aidl.RecorderListener))) {
                return ((com.iflytek.clientadapter.recorder.aidl.RecorderListener) iin);
            }
            // Otherwise the binder belongs to another process and every call is marshalled through
            // a new Proxy.
            return new com.iflytek.clientadapter.recorder.aidl.RecorderListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, which identifies the interface without
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRecorderDataReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy wrote them: the byte array first, then
                    // the length int.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    onRecorderDataReceiver(_arg0, _arg1);
                    // Marks success in the reply, so readException on the Proxy side returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    onError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder, which handles the system-defined ones
                    // and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements
                com.iflytek.clientadapter.recorder.aidl.RecorderListener {
            /**
             * Binder of the other process; every call is sent to it, and asBinder returns it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onRecorderDataReceiver(byte[] data, int lens)
                    throws RemoteException {
                // Both parcels come from a pool and are handed back in finally, even when transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeInt(lens);
                    // Flag 0 makes this a two-way call, so it blocks until the receiver's
                    // onRecorderDataReceiver has returned.
                    mRemote.transact(Stub.TRANSACTION_onRecorderDataReceiver,
                            _data, _reply, 0);
                    // Rethrows an exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int err, String msg) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(err);
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION and must match on both sides; onError is
         * FIRST_CALL_TRANSACTION + 1.
         */
        static final int TRANSACTION_onRecorderDataReceiver = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
