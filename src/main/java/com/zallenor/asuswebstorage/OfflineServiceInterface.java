/*
 * Defines the IPC contract for the offline service: seven calls, a Stub that the service extends
 * to receive them, and a Proxy that clients use to send them. Stub.asInterface returns the local
 * object when the caller shares the service's process, and otherwise wraps the IBinder in a Proxy.
 * Each Proxy call writes the DESCRIPTOR token and its arguments into a Parcel, transacts with that
 * call's code, then reads an exception marker and any result; onTransact reads and writes in the
 * same order. The codes and the order of values must match on both sides, or calls read the wrong
 * data.
 */
package com.zallenor.asuswebstorage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.offlineaction.OfflineItem;

public interface OfflineServiceInterface extends IInterface{
	
	
	/**
	 * 
	 * @return true or false
	 * @throws RemoteException
	 */
	public abstract boolean isWorking() throws RemoteException;
	/**
	 * 登出
	 * @return
	 * @throws RemoteException
	 */
	public abstract boolean logout() throws RemoteException;
	
	/**
	 * 更新所有設定
	 * @throws RemoteException
	 */
	public abstract void updateApiConfig() throws RemoteException;
	
	/**
	 * 取得離線主目錄
	 * @return
	 * @throws RemoteException
	 */
	public abstract String getMyOfflineRoot() throws RemoteException;
	
	/**
	 * 加入新任務
	 * @param element
	 * @throws RemoteException
	 */
	public abstract void addInfoToTaskList(OfflineItem element)
			throws RemoteException;
	
	/**
	 * 開始離線檔案
	 * @throws RemoteException
	 */
	public abstract void startOfflineTask() throws RemoteException;
	
	/**
	 * 新增離線下載任務
	 * @throws RemoteException
	 */
	public abstract void addOfflineDonwloadTask() throws RemoteException;
	
	
	
	/**
	 * The service-side base class: it turns incoming transaction codes into calls on the abstract
	 * methods.
	 */
	public abstract class Stub extends Binder implements OfflineServiceInterface{
		/**
		 * enforceInterface checks this against the token the Proxy writes, and throws
		 * SecurityException on a mismatch.
		 */
		private static final String DESCRIPTOR = "com.zallenor.asuswebstorage.OfflineServiceInterface";
		
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, for example logout is
		 * FIRST_CALL_TRANSACTION + 5; client and service must use identical values.
		 */
		static final int TRANSACTION_updateApiConfig = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_addInfoToTaskList = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startOfflineTask = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getMyOfflineRoot = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_addOfflineDonwloadTask = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isWorking = IBinder.FIRST_CALL_TRANSACTION + 6;
		
		
		public Stub(){
			// Registers this object so that queryLocalInterface finds it in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static OfflineServiceInterface asInterface(IBinder obj) {
			if((obj == null)){
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Same-process path: the object is returned directly, so calls are plain Java calls
			// with no parceling.
			if(((iin != null)) && ((iin instanceof OfflineServiceInterface))){
				return (OfflineServiceInterface) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with DESCRIPTOR.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				
				return true;
			case TRANSACTION_updateApiConfig:
				data.enforceInterface(DESCRIPTOR);
				
				this.updateApiConfig();
				reply.writeNoException();
				return true;
			case TRANSACTION_addInfoToTaskList:{
				data.enforceInterface(DESCRIPTOR);
				OfflineItem _element = null;
				// A leading int flags the element: 0 means null, any other value means an
				// OfflineItem follows; this matches the 1/0 the Proxy writes.
				if ((0 != data.readInt())) {
					_element = OfflineItem.CREATOR
							.createFromParcel(data);
				} else {
					_element = null;
				}
				this.addInfoToTaskList(_element);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startOfflineTask:{
				data.enforceInterface(DESCRIPTOR);
				
				this.startOfflineTask();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getMyOfflineRoot:{
				data.enforceInterface(DESCRIPTOR);
				String __result = this.getMyOfflineRoot();
				reply.writeNoException();
				// The string is written after the no-exception marker, which is the order the
				// Proxy reads it in.
				reply.writeString(__result);
				return true;
			}
			case TRANSACTION_addOfflineDonwloadTask:{
				data.enforceInterface(DESCRIPTOR);
				
				this.addOfflineDonwloadTask();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_logout:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.logout();
				reply.writeNoException();
				// Booleans travel as int 1 or 0, and the Proxy treats any nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isWorking:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isWorking();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			default:
				// Unknown codes fall back to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
		}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * Client-side wrapper that turns each interface call into a transaction on the remote
		 * IBinder.
		 */
		private static class Proxy implements OfflineServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			/**
			 * Returns the constant locally, without a transaction.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean isWorking() throws RemoteException {
				// Each call takes two pooled Parcels and recycles them in finally, even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel __reply = Parcel.obtain();
				boolean __result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isWorking, _data, __reply, 0);
					// readException rethrows an exception the service wrote into the reply, so it
					// must come before the result is read.
					__reply.readException();
					__result = 0 != __reply.readInt();
				} finally {
					__reply.recycle();
					_data.recycle();
				}
				return __result;
			}

			@Override
			public boolean logout() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel __reply = Parcel.obtain();
				boolean __result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_logout, _data, __reply, 0);
					__reply.readException();
					__result = 0 != __reply.readInt();
				} finally {
					__reply.recycle();
					_data.recycle();
				}
				return __result;
			}

			@Override
			public void updateApiConfig() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel __reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_updateApiConfig, _data, __reply, 0);
					__reply.readException();
				} finally {
					__reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getMyOfflineRoot() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel __reply = Parcel.obtain();
				String __result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getMyOfflineRoot, _data, __reply, 0);
					__reply.readException();
					__result = __reply.readString();
				} finally {
					__reply.recycle();
					_data.recycle();
				}
				return __result;
			}

			@Override
			public void addInfoToTaskList(OfflineItem element)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel __reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the null flag that onTransact reads before it unparcels the item.
					if ((element != null)) {
						_data.writeInt(1);
						element.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_addInfoToTaskList, _data, __reply, 0);
					__reply.readException();
				} finally {
					__reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startOfflineTask() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel __reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_startOfflineTask, _data, __reply, 0);
					__reply.readException();
				} finally {
					__reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addOfflineDonwloadTask() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel __reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_addOfflineDonwloadTask, _data, __reply, 0);
					__reply.readException();
				} finally {
					__reply.recycle();
					_data.recycle();
				}
			}

			
		}

	}
}
