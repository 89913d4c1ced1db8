/*
 * Defines a Binder IPC contract with two calls: login takes an id and a password and returns a
 * string, and logout returns a boolean. Callers turn an IBinder into this interface with
 * Stub.asInterface. That returns the local object when the binder lives in the same process, and
 * otherwise a Proxy that marshals the arguments into a Parcel and transacts with code 1 or 2. On
 * the serving side, Stub.onTransact unpacks the same codes and calls the concrete login or logout.
 * A process-wide default implementation, set once through setDefaultImpl, answers in place of the
 * remote when a transaction goes unhandled.
 */
package com.teltario.service.AccountAuthenticator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ASUSAccountInterface extends IInterface {
    String login(String account_id, String account_pwd) throws RemoteException;
    boolean logout() throws RemoteException;

    abstract class Stub extends Binder implements ASUSAccountInterface{
        private static class Proxy implements ASUSAccountInterface{
            private IBinder mRemote;
            /**
             * Shared by every Proxy instance; it is read through Stub.getDefaultImpl and written
             * only by Stub.setDefaultImpl.
             */
            public static ASUSAccountInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String login(String account_id, String account_pwd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because Stub.onTransact checks it with enforceInterface
                    // before reading the two strings, which must follow in the order id, then
                    // password.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account_id);
                    _data.writeString(account_pwd);
                    // A true return from transact means the remote handled code 1, so the reply
                    // holds an exception marker followed by the string. When transact returns
                    // false and a default implementation exists, the call is answered locally
                    // instead; with no default, the reply is still read.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().login(account_id, account_pwd);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean logout() throws RemoteException {
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The server writes 1 for true and 0 for false, so any nonzero value
                        // leaves the result true.
                        if (_reply.readInt() == 0) {
                            _result = false;
                        }
                    } else {
                        _result = Stub.getDefaultImpl().logout();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
        private static final String DESCRIPTOR = "com.teltario.service.AccountAuthenticator.ASUSAccountInterface";
        static final int TRANSACTION_login = 1;
        static final int TRANSACTION_logout = 2;

        /**
         * Once a default is set, any later call throws, even with null. Before that, a null
         * argument is refused with false and nothing is recorded.
         */
        public static boolean setDefaultImpl(ASUSAccountInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ASUSAccountInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ASUSAccountInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder created in this process by a Stub has attached itself under this
            // descriptor, so the local object is returned and calls skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ASUSAccountInterface)) {
                return new Proxy(obj);
            }
            return (ASUSAccountInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String _result = login(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = logout();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                // This value is IBinder.INTERFACE_TRANSACTION, the framework's descriptor query,
                // which is answered without enforcing the interface token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Fallback implementation in which login returns null, logout returns false and asBinder
     * returns null; it can be registered with setDefaultImpl.
     */
    class Default implements ASUSAccountInterface {
        public String login(String account_id, String account_pwd) throws RemoteException {
            return null;
        }

        public boolean logout() throws RemoteException {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
