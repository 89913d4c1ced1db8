/*
 * Defines the calls a client makes on the upload service and carries them between processes
 * through Binder. A client passes the service's IBinder to Stub.asInterface and gets back either
 * the service object itself or a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, calls transact with the method's code, and reads any exception and then
 * the result from the reply; Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the implementation and writes the reply. Argument order, transaction codes and
 * booleans sent as ints form the wire format, so both sides must change together.
 */
package com.zallenor.asuswebstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import java.util.List;

/**
 * Binder interface of the upload service AWSService, hand-written in AIDL stub form like
 * OfflineServiceInterface; Stub and Proxy agree on the descriptor and transaction codes.
 */
public interface AWSServiceInterface extends IInterface {

	/**
	 * Returns the service's login string unchanged; a null uid or pwd crosses as a null string.
	 */
	public abstract String login(String uid, String pwd) throws RemoteException;

	public abstract boolean logout() throws RemoteException;

	public abstract void updateApiConfig() throws RemoteException;

	public abstract void clearUploadQueue(String userid, String deviceid) throws RemoteException;

	public abstract void startUpload(boolean fromNewItem) throws RemoteException;

	public abstract void pauseUpload() throws RemoteException;

	public abstract void clearNotification() throws RemoteException;

	public abstract void resetService() throws RemoteException;

	public abstract boolean addUploadItemList(List<UploadItem> uiList) throws RemoteException;

	/**
	 * ui may be null: Proxy sends a 0 flag and the implementation receives null.
	 */
	public abstract boolean addUploadItem(UploadItem ui) throws RemoteException;

	public abstract void restartUpload() throws RemoteException;

	public abstract void startMediaUpload() throws RemoteException;

	public abstract void stopMediaUpload() throws RemoteException;

	public abstract boolean initMediaUpload(boolean uploadOldData) throws RemoteException;

	public abstract void mediaAutoUpload() throws RemoteException;

	/**
	 * Service side: an implementation extends Stub and fills in the abstract methods, and
	 * onTransact turns each incoming code into one of those calls.
	 */
	public abstract class Stub extends Binder implements AWSServiceInterface {
		/**
		 * Token written first by every Proxy call and checked by enforceInterface, and also the
		 * key queryLocalInterface uses; Proxy and Stub must share it.
		 */
		private static final String DESCRIPTOR = "com.zallenor.asuswebstorage.AWSServiceInterface";

		/**
		 * Codes run upward from FIRST_CALL_TRANSACTION in declaration order, so logout is
		 * FIRST_CALL_TRANSACTION + 1; each must be unique and equal on both sides.
		 */
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_updateApiConfig = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_clearUploadQueue = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_startUpload = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_pauseUpload = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_clearNotification = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_resetService = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_addUploadItemList = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_addUploadItem = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_restartUpload = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_startMediaUpload = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_stopMediaUpload = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_initMediaUpload = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_mediaAutoUpload = IBinder.FIRST_CALL_TRANSACTION + 14;

		public Stub() {
			// Registers this object under DESCRIPTOR so a caller in the same process gets it back
			// from queryLocalInterface.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object when caller and service share a process; otherwise a Proxy.
		 */
		public static AWSServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the service's own process the binder is this Stub, so calls go straight to the
			// implementation without parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof AWSServiceInterface) {
				return (AWSServiceInterface) iin;
			}
			// A remote binder, or a local one of another interface, is wrapped in a new Proxy on
			// each call.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Every case reads exactly what the matching Proxy method wrote; codes not listed go
			// to Binder.onTransact, and true means the code was handled.
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Answers a descriptor query from the framework; no token precedes it, so none is
				// checked.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_login: {
				// enforceInterface consumes the token Proxy wrote first and throws
				// SecurityException when it names another interface, so the arguments that follow
				// are read from the right place.
				data.enforceInterface(DESCRIPTOR);
				String _uid = data.readString();
				// Read in Proxy's write order, uid then pwd; swapping them would mix up the two
				// values.
				String _pwd = data.readString();
				String _result = this.login(_uid, _pwd);
				// writeNoException goes first because Proxy calls readException before it reads
				// the result.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_logout: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.logout();
				reply.writeNoException();
				// Booleans cross as int 1 or 0.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_updateApiConfig: {
				data.enforceInterface(DESCRIPTOR);
				this.updateApiConfig();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearUploadQueue: {
				data.enforceInterface(DESCRIPTOR);
				String _userid = data.readString();
				String _deviceid = data.readString();
				this.clearUploadQueue(_userid, _deviceid);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startUpload: {
				data.enforceInterface(DESCRIPTOR);
				// Any nonzero int counts as true, which matches Proxy's 1 or 0.
				boolean _fromNewItem = 0 != data.readInt();
				this.startUpload(_fromNewItem);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pauseUpload: {
				data.enforceInterface(DESCRIPTOR);
				this.pauseUpload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearNotification: {
				data.enforceInterface(DESCRIPTOR);
				this.clearNotification();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resetService: {
				data.enforceInterface(DESCRIPTOR);
				this.resetService();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addUploadItemList: {
				data.enforceInterface(DESCRIPTOR);
				// Rebuilds each UploadItem with its CREATOR; a list Proxy wrote as null arrives as
				// null, and an empty one as an empty list.
				List<UploadItem> _uiList = data.createTypedArrayList(UploadItem.CREATOR);
				boolean _result = this.addUploadItemList(_uiList);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addUploadItem: {
				data.enforceInterface(DESCRIPTOR);
				// The leading int is Proxy's null flag: on 0 no item follows and the
				// implementation gets null.
				UploadItem _ui = (0 != data.readInt()) ? UploadItem.CREATOR.createFromParcel(data) : null;
				boolean _result = this.addUploadItem(_ui);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_restartUpload: {
				data.enforceInterface(DESCRIPTOR);
				this.restartUpload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startMediaUpload: {
				data.enforceInterface(DESCRIPTOR);
				this.startMediaUpload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopMediaUpload: {
				data.enforceInterface(DESCRIPTOR);
				this.stopMediaUpload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_initMediaUpload: {
				data.enforceInterface(DESCRIPTOR);
				// uploadOldData uses the same 1-or-0 encoding.
				boolean _uploadOldData = 0 != data.readInt();
				boolean _result = this.initMediaUpload(_uploadOldData);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_mediaAutoUpload: {
				data.enforceInterface(DESCRIPTOR);
				this.mediaAutoUpload();
				reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client side for a service in another process: each method turns the call into one
		 * blocking transact on the wrapped binder.
		 */
		private static class Proxy implements AWSServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, not this wrapper, so the same binder can be handed to
				// asInterface again.
				return mRemote;
			}

			@Override
			public String login(String uid, String pwd) throws RemoteException {
				// Both parcels come from a pool and are recycled in the finally block, even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					// The token must come first, because Stub's enforceInterface checks it before
					// reading any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uid);
					_data.writeString(pwd);
					// Flags 0 makes the call synchronous: it returns once the service's onTransact
					// has written the reply.
					mRemote.transact(TRANSACTION_login, _data, _reply, 0);
					// Rethrows an exception the service side reported, before any result is read.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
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
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void updateApiConfig() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_updateApiConfig, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clearUploadQueue(String userid, String deviceid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// userid goes before deviceid, the order in which the Stub reads them.
					_data.writeString(userid);
					_data.writeString(deviceid);
					mRemote.transact(TRANSACTION_clearUploadQueue, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startUpload(boolean fromNewItem) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// fromNewItem is encoded as 1 or 0 for the Stub's nonzero test.
					_data.writeInt(fromNewItem ? 1 : 0);
					mRemote.transact(TRANSACTION_startUpload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void pauseUpload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_pauseUpload, _data, _reply, 0);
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
			public boolean addUploadItemList(List<UploadItem> uiList) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the size, or -1 for a null list, then each item: the layout
					// createTypedArrayList reads back.
					_data.writeTypedList(uiList);
					mRemote.transact(TRANSACTION_addUploadItemList, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean addUploadItem(UploadItem ui) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The null flag that the Stub's addUploadItem case reads: 1 followed by the
					// item, or 0 alone.
					if (ui != null) {
						_data.writeInt(1);
						// Flags 0 because the item is an argument, not a return value.
						ui.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_addUploadItem, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void restartUpload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_restartUpload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startMediaUpload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_startMediaUpload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopMediaUpload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopMediaUpload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean initMediaUpload(boolean uploadOldData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(uploadOldData ? 1 : 0);
					mRemote.transact(TRANSACTION_initMediaUpload, _data, _reply, 0);
					_reply.readException();
					// A nonzero reply int means the service reported true.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void mediaAutoUpload() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_mediaAutoUpload, _data, _reply, 0);
					// Even with no result, readException makes a service-side exception surface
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
