/*
 * Defines the calls a client makes on the download service and carries them between processes
 * through Binder. Stub.asInterface hands a caller either the service object itself, when it lives
 * in the same process, or a Proxy around the remote binder. Each Proxy method writes the interface
 * token, then its arguments, makes one blocking transact, and reads the reply's exception status
 * before any result; Stub.onTransact mirrors this by checking the token, reading the arguments in
 * the same order and writing the reply. Booleans cross as ints and a single item carries a null
 * flag, so any change must be made on both sides.
 */
package com.zallenor.asuswebstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import java.util.List;

/**
 * Binder interface of the download service DownloadService, hand-written in AIDL stub form like
 * OfflineServiceInterface; Stub and Proxy agree on the descriptor and transaction codes.
 */
public interface DownloadServiceInterface extends IInterface {

	public abstract boolean addDownloadItemList(List<DownloadItem> items) throws RemoteException;

	/**
	 * item may be null; a 0 flag stands for it and the implementation receives null.
	 */
	public abstract boolean addDownloadItem(DownloadItem item) throws RemoteException;

	public abstract void startDownload() throws RemoteException;

	public abstract void pauseDownload() throws RemoteException;

	public abstract boolean logout() throws RemoteException;

	public abstract void notifyfileopen(String path) throws RemoteException;

	public abstract void startOffline() throws RemoteException;

	public abstract void resetService() throws RemoteException;

	public abstract void clearNotification() throws RemoteException;

	public abstract void restartDownload() throws RemoteException;

	/**
	 * An implementation extends Stub; onTransact maps each code to the matching abstract method.
	 */
	public abstract class Stub extends Binder implements DownloadServiceInterface {
		/**
		 * Shared by Proxy's token, enforceInterface and queryLocalInterface; a mismatch makes
		 * every call fail the token check.
		 */
		private static final String DESCRIPTOR = "com.zallenor.asuswebstorage.DownloadServiceInterface";

		/**
		 * Codes follow declaration order from FIRST_CALL_TRANSACTION, so notifyfileopen is
		 * FIRST_CALL_TRANSACTION + 5; they belong to this interface alone and do not match the
		 * upload interface's numbers.
		 */
		static final int TRANSACTION_addDownloadItemList = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_addDownloadItem = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_pauseDownload = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_notifyfileopen = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_startOffline = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_resetService = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_clearNotification = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_restartDownload = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			// Lets queryLocalInterface return this object to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object when caller and service share a process; otherwise a Proxy.
		 */
		public static DownloadServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the call goes straight to the implementation, with no parceling.
			if (iin != null && iin instanceof DownloadServiceInterface) {
				return (DownloadServiceInterface) iin;
			}
			// Remote binders get a new Proxy each time.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Unlisted codes fall back to Binder.onTransact; true reports the code as handled.
			switch (code) {
			case INTERFACE_TRANSACTION:
				// A descriptor query from the framework, sent without a token.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addDownloadItemList: {
				// Consumes and checks the token first, throwing SecurityException on a foreign
				// descriptor, so the list is read from the right offset.
				data.enforceInterface(DESCRIPTOR);
				// A null list from Proxy arrives as null; each element is rebuilt through
				// DownloadItem.CREATOR.
				List<DownloadItem> _items = data.createTypedArrayList(DownloadItem.CREATOR);
				boolean _result = this.addDownloadItemList(_items);
				reply.writeNoException();
				// Reply layout: the no-exception marker, then the boolean as 1 or 0.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addDownloadItem: {
				data.enforceInterface(DESCRIPTOR);
				// Reads Proxy's null flag before the item; with 0 nothing else follows.
				DownloadItem _item = (0 != data.readInt()) ? DownloadItem.CREATOR.createFromParcel(data) : null;
				boolean _result = this.addDownloadItem(_item);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_startDownload: {
				data.enforceInterface(DESCRIPTOR);
				this.startDownload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pauseDownload: {
				data.enforceInterface(DESCRIPTOR);
				this.pauseDownload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_logout: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.logout();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_notifyfileopen: {
				data.enforceInterface(DESCRIPTOR);
				String _path = data.readString();
				this.notifyfileopen(_path);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startOffline: {
				data.enforceInterface(DESCRIPTOR);
				this.startOffline();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resetService: {
				data.enforceInterface(DESCRIPTOR);
				this.resetService();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearNotification: {
				data.enforceInterface(DESCRIPTOR);
				this.clearNotification();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_restartDownload: {
				data.enforceInterface(DESCRIPTOR);
				this.restartDownload();
				reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client side: every call is parceled and sent as one blocking transact to the remote
		 * binder.
		 */
		private static class Proxy implements DownloadServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// The remote binder is returned, so it can be passed to asInterface again.
				return mRemote;
			}

			@Override
			public boolean addDownloadItemList(List<DownloadItem> items) throws RemoteException {
				// Pooled parcels, returned in finally even when the call throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The size, or -1 for null, and then each item, as createTypedArrayList
					// expects.
					_data.writeTypedList(items);
					// Flags 0: the caller waits for the service's reply.
					mRemote.transact(TRANSACTION_addDownloadItemList, _data, _reply, 0);
					// Rethrows an exception reported by the service before the result is read.
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean addDownloadItem(DownloadItem item) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 plus the item, or 0 alone: the flag the Stub case reads.
					if (item != null) {
						_data.writeInt(1);
						// Flags 0 because the item is an argument, not a return value.
						item.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_addDownloadItem, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void startDownload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_startDownload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void pauseDownload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_pauseDownload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean logout() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_logout, _data, _reply, 0);
					_reply.readException();
					// Nonzero means the service's logout returned true.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void notifyfileopen(String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeString also carries null, so a null path reaches the implementation as
					// null.
					_data.writeString(path);
					mRemote.transact(TRANSACTION_notifyfileopen, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startOffline() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_startOffline, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void resetService() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_resetService, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clearNotification() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_clearNotification, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void restartDownload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_restartDownload, _data, _reply, 0);
					// Void calls still read the reply, so a service-side exception is rethrown
					// here.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
