/*
 * Defines a Binder contract for asking a service about login state and tokens and for getting a
 * list of strings, together with the pieces that carry it across processes. A client calls
 * Stub.asInterface on the service's IBinder and gets either the local implementation or a Proxy.
 * Each Proxy method writes the interface token and its arguments into a Parcel, sends a numbered
 * transaction and reads the reply. On the service side, Stub.onTransact matches the number, reads
 * the arguments in the same order, calls the abstract method and writes the result. Default does
 * nothing, and a Proxy falls back to a registered default when the remote side does not handle a
 * transaction.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface between the client and the account helper service.
 *
 */
public interface IAsusAccountHelper extends IInterface
{
	/**
	 * Check if the account with assigned account type is login or not.
	 *
	 * @param accountType
	 *            Account type that want to check login.
	 * @return {@code true} if the account is login, otherwise return
	 *         {@code false}.
	 * @throws RemoteException
	 *             is thrown when calling this method has problems.
	 */
	boolean isLogin(String accountType) throws RemoteException;

	/**
	 * Request to login the account with assigned account type.<br>
	 * Parameter {@code callback} is used to notify caller of the result.
	 *
	 * @param accountType
	 *            Account type that want to login.
	 * @param authTokenType
	 *            Token type that want to get from account.
	 * @param callback
	 *            The {@code Callback} to notify caller.
	 * @throws RemoteException
	 *             is thrown when calling this method has problems.
	 * @see IAsusAccountCallback
	 */
	void login(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException;

	/**
	 * Get token through callback. <br>
	 * Parameter {@code callback} is needed to receive information.
	 *
	 * @param accountType
	 *            Account type that want to get token from.
	 * @param authTokenType
	 *            Token type that want to get from account.
	 * @param callback
	 *            The {@code Callback} to notify caller.
	 * @throws RemoteException
	 *             is thrown when calling this method has problems.
	 * @see IAsusAccountCallback
	 */
	void getAuthToken(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException;

	/**
	 * Request token with assigned account.
	 *
	 * @param accountName
	 *            Account name of assigned account.
	 * @param accountType
	 *            Account type of assigned account.
	 * @param authTokenType
	 *            Token type that want to get.
	 * @param callback Callback for notifying result of the request.
	 * @throws RemoteException	is thrown when calling this method has problems.
	 */
	void getAuthTokenByName(String accountName, String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException;

	/**
	 * Invalidate an authentication token from {@link IAsusAccountHelper}.
	 * <br><br>
	 *
	 * @param accountType The account type.
	 * @param authToken The authToken to invalidate
	 * @throws RemoteException is thrown when calling this method has problems.
	 */
	void invalidateAuthToken(String accountType, String authToken) throws RemoteException;

	/**
	 * Refresh the token of the account with assigned account type.
	 */
	void refreshAuthToken(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException;

	/**
	 * Request token with assigned account.
	 *
	 * @param accountName
	 *            Account name of assigned account to refresh the token.
	 * @param accountType
	 *            Account type of assigned account.
	 * @param authTokenType
	 *            Token type that want to get.
	 * @param callback Callback for notifying result of the request.
	 * @throws RemoteException	is thrown when calling this method has problems.
	 */
	void refreshAuthTokenByName(String accountName, String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException;

	/**
	 * Remove callback from {@link IAsusAccountHelper}.
	 *
	 * @param callback Callback for notifying result of the request.
	 * @throws RemoteException is thrown when calling this method has problems.
	 */
	void removeCallback(IAsusAccountCallback callback) throws RemoteException;

	/**
	 * Returns the service's list of strings; a null list crosses the binder as null.
	 */
	List<String> getAvailableCloud() throws RemoteException;

	/**
	 * Default implementation that does nothing.
	 */
	class Default implements IAsusAccountHelper
	{
		/**
		 * With no binder, this object works only locally, for example as the fallback given to
		 * setDefaultImpl.
		 */
		@Override
		public IBinder asBinder()
		{
			return null;
		}

		@Override
		public void getAuthToken(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
		{
		}

		@Override
		public void getAuthTokenByName(String accountName, String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
		{
		}

		@Override
		public List<String> getAvailableCloud() throws RemoteException
		{
			// Together with isLogin returning false, a caller that falls back to this class sees a
			// null list and a not-logged-in state.
			return null;
		}

		@Override
		public void invalidateAuthToken(String accountType, String authToken) throws RemoteException
		{
		}

		@Override
		public boolean isLogin(String accountType) throws RemoteException
		{
			return false;
		}

		@Override
		public void login(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
		{
		}

		@Override
		public void refreshAuthToken(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
		{
		}

		@Override
		public void refreshAuthTokenByName(String accountName, String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
		{
		}

		@Override
		public void removeCallback(IAsusAccountCallback callback) throws RemoteException
		{
		}
	}

	/**
	 * The interface for bounded service. This interface communicates with
	 * service.
	 */
	abstract class Stub extends Binder implements IAsusAccountHelper
	{
		/** The name of this class for using in transaction. */
		private static final String DESCRIPTOR = "com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper";
		/**
		 * Transaction codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 8, one per
		 * method. Proxy and onTransact use the same constants, so a peer built with other numbers
		 * would send calls to the wrong method.
		 */
		static final int TRANSACTION_getAvailableCloud = IBinder.FIRST_CALL_TRANSACTION +8;
		/**
		 * Transaction code used in connection.
		 *
		 * @see #getAuthToken(String, String, IAsusAccountCallback).
		 */
		static final int TRANSACTION_getAuthToken = IBinder.FIRST_CALL_TRANSACTION + 2;
		/**
		 * Transaction code used in connection.
		 *
		 * @see #getAuthTokenByName(String, String, String,
		 *      IAsusAccountCallback).
		 */
		static final int TRANSACTION_getAuthTokenByName = IBinder.FIRST_CALL_TRANSACTION + 3;
		/**
		 * Transaction code used in connection.
		 *
		 * @see #invalidateAuthToken(String, String).
		 */
		static final int TRANSACTION_invalidateAuthToken = IBinder.FIRST_CALL_TRANSACTION + 4;
		/**
		 * Transaction code used in connection.
		 *
		 * @see #isLogin(String).
		 */
		static final int TRANSACTION_isLogin = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Transaction code used in connection.
		 *
		 * @see #login(String, String, IAsusAccountCallback).
		 */
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 1;
		/**
		 * Transaction code used in connection.
		 *
		 * @see #refreshAuthToken(String, String, IAsusAccountCallback).
		 */
		static final int TRANSACTION_refreshAuthToken = IBinder.FIRST_CALL_TRANSACTION + 5;
		/**
		 * Transaction code used in connection.
		 * 
		 * @see #refreshAuthTokenByName(String, String, String,
		 *      IAsusAccountCallback).
		 */
		static final int TRANSACTION_refreshAuthTokenByName = IBinder.FIRST_CALL_TRANSACTION + 6;
		/**
		 * Transaction code used in connection.
		 * 
		 * @see #removeCallback(IAsusAccountCallback).
		 */
		static final int TRANSACTION_removeCallback = IBinder.FIRST_CALL_TRANSACTION + 7;

		/**
		 * Attaches this binder to the interface descriptor.
		 */
		public Stub()
		{
			// Registers this object under DESCRIPTOR, so queryLocalInterface finds it when client
			// and service share a process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IAsusAccountHelper asInterface(IBinder objBinder)
		{
			// A null binder gives a null interface, so callers must check the result before using
			// it.
			if (objBinder == null)
			{
				return null;
			}
			// In the same process the implementation is returned directly and nothing is parceled;
			// otherwise calls go through a Proxy that wraps the remote binder.
			IInterface objInterface = objBinder.queryLocalInterface(DESCRIPTOR);
			if(objInterface != null && objInterface instanceof IAsusAccountHelper)
			{
				return (IAsusAccountHelper) objInterface;
			}
			return new Proxy(objBinder);
		}

		public IBinder asBinder()
		{
			// The Stub is its own binder, so handing it to another process exposes onTransact to
			// that process.
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// A framework query for the interface name, answered with DESCRIPTOR and without
				// an interface token check.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_isLogin:
				{
					// Throws SecurityException unless the caller first wrote the same DESCRIPTOR,
					// which every Proxy method does before its arguments.
					data.enforceInterface(DESCRIPTOR);
					String strAccountType = data.readString();
					boolean isLogin = isLogin(strAccountType);
					// The no-exception header must come before the result, because Proxy calls
					// readException before it reads the int.
					reply.writeNoException();
					// Booleans travel as an int, 1 for true and 0 for false; Proxy treats any
					// non-zero value as true.
					reply.writeInt(isLogin ? 1 : 0);
					return true;
				}
				case TRANSACTION_login:
				{
					data.enforceInterface(DESCRIPTOR);
					String strAccountType = data.readString();
					String strAuthTokenType = data.readString();
					// The callback arrives as a raw binder and is wrapped before use. Values are
					// read in the order login's Proxy wrote them: account type, token type,
					// callback.
					IAsusAccountCallback callback = IAsusAccountCallback.Stub.asInterface(data.readStrongBinder());
					login(strAccountType, strAuthTokenType, callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getAuthToken:
				{
					data.enforceInterface(DESCRIPTOR);
					String strAccountType = data.readString();
					String strAuthTokenType = data.readString();
					IAsusAccountCallback callback = IAsusAccountCallback.Stub.asInterface(data.readStrongBinder());
					getAuthToken(strAccountType, strAuthTokenType, callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getAuthTokenByName:
				{
					data.enforceInterface(DESCRIPTOR);
					// Account name is read before account type, matching the Proxy's write order;
					// changing either side alone would swap the two values.
					String strAccountName = data.readString();
					String strAccountType = data.readString();
					String strAuthTokenType = data.readString();
					IAsusAccountCallback callback = IAsusAccountCallback.Stub.asInterface(data.readStrongBinder());
					getAuthTokenByName(strAccountName, strAccountType, strAuthTokenType, callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_invalidateAuthToken:
				{
					data.enforceInterface(DESCRIPTOR);
					String strAccountType = data.readString();
					String strAuthToken = data.readString();
					invalidateAuthToken(strAccountType, strAuthToken);
					reply.writeNoException();
					return true;
				}
				// Reads the same three values as getAuthToken; only the transaction code tells a
				// refresh from a plain request.
				case TRANSACTION_refreshAuthToken:{
					data.enforceInterface(DESCRIPTOR);
					String strAccountType = data.readString();
					String strAuthTokenType = data.readString();
					IAsusAccountCallback callback = IAsusAccountCallback.Stub.asInterface(data.readStrongBinder());
					refreshAuthToken(strAccountType, strAuthTokenType, callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_refreshAuthTokenByName:{
					data.enforceInterface(DESCRIPTOR);
					String strAccountName = data.readString();
					String strAccountType = data.readString();
					String strAuthTokenType = data.readString();
					IAsusAccountCallback callback = IAsusAccountCallback.Stub.asInterface(data.readStrongBinder());
					refreshAuthTokenByName(strAccountName, strAccountType, strAuthTokenType, callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeCallback:{
					data.enforceInterface(DESCRIPTOR);
					// The callback binder is the only argument after the interface token.
					IAsusAccountCallback callback = IAsusAccountCallback.Stub.asInterface(data.readStrongBinder());
					removeCallback(callback);
					reply.writeNoException();
					return true;
				}
				// Takes nothing beyond the interface token. The list written after the header is
				// read back by Proxy with createStringArrayList.
				case TRANSACTION_getAvailableCloud:{
					data.enforceInterface(DESCRIPTOR);
					List<String> list=getAvailableCloud();
					reply.writeNoException();
					reply.writeStringList(list);
					return true;
				}
			}
			// Unknown codes go to Binder, which answers its own framework codes and returns false
			// for the rest. A false result reaches the caller's transact, which the Proxy treats
			// as not handled.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side for a service in another process. It holds only the remote binder and turns
		 * each call into a blocking transaction.
		 */
		private static class Proxy implements IAsusAccountHelper
		{
			private IBinder mRemote;

			// Used when the remote side does not handle the transaction.
			public static IAsusAccountHelper sDefaultImpl;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			public IBinder asBinder()
			{
				// Returns the remote binder, so passing a Proxy onward hands over the same service
				// instead of wrapping it again.
				return mRemote;
			}

			/**
			 * The same descriptor the Stub checks on every incoming transaction.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public boolean isLogin(String accountType) throws RemoteException
			{
				// Parcels come from a shared pool and are recycled in finally, so neither may be
				// used after the method returns, even when it throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(accountType);
					// Flags 0 makes a two-way call that blocks until the service replies. If the
					// service does not handle the code and a default is registered, the default
					// answers instead and the reply is never read.
					if (!this.mRemote.transact(TRANSACTION_isLogin, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						return IAsusAccountHelper.Stub.getDefaultImpl().isLogin(accountType);
					}
					// Rethrows an exception that the service reported in the reply header, before
					// any result is read.
					reply.readException();
					if (reply.readInt() != 0)
					{
						return true;
					}
					return false;
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void login(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(accountType);
					data.writeString(authTokenType);
					// A null callback is sent as a null binder; otherwise its binder object is
					// sent so the service can call back into this process.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					if (!this.mRemote.transact(TRANSACTION_login, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						IAsusAccountHelper.Stub.getDefaultImpl().login(accountType, authTokenType, callback);
						return;
					}
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void getAuthToken(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(accountType);
					data.writeString(authTokenType);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					if (!this.mRemote.transact(TRANSACTION_getAuthToken, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						IAsusAccountHelper.Stub.getDefaultImpl().getAuthToken(accountType, authTokenType, callback);
						return;
					}
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void getAuthTokenByName(String accountName, String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(accountName);
					data.writeString(accountType);
					data.writeString(authTokenType);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Account name goes before account type in the parcel, the order onTransact
					// expects.
					if (!this.mRemote.transact(TRANSACTION_getAuthTokenByName, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						IAsusAccountHelper.Stub.getDefaultImpl().getAuthTokenByName(accountName, accountType, authTokenType, callback);
						return;
					}
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void invalidateAuthToken(String accountType, String authToken) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(accountType);
					data.writeString(authToken);
					// invalidateAuthToken sends only two strings and no callback, so completion is
					// just the normal reply.
					if (!this.mRemote.transact(TRANSACTION_invalidateAuthToken, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						IAsusAccountHelper.Stub.getDefaultImpl().invalidateAuthToken(accountType, authToken);
						return;
					}
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void refreshAuthToken(String accountType, String authTokenType, IAsusAccountCallback callback) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(accountType);
					data.writeString(authTokenType);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					if (!this.mRemote.transact(TRANSACTION_refreshAuthToken, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						IAsusAccountHelper.Stub.getDefaultImpl().refreshAuthToken(accountType, authTokenType, callback);
						return;
					}
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			/* (non-Javadoc)
			 * @see com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper#refreshAuthTokenByName(java.lang.String, java.lang.String, java.lang.String, com.teltario.service.AccountAuthenticator.helper.IAsusAccountCallback)
			 */
			@Override
			public void refreshAuthTokenByName(String accountName,
					String accountType, String authTokenType,
					IAsusAccountCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(accountName);
					data.writeString(accountType);
					data.writeString(authTokenType);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					if (!this.mRemote.transact(TRANSACTION_refreshAuthTokenByName, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						IAsusAccountHelper.Stub.getDefaultImpl().refreshAuthTokenByName(accountName, accountType, authTokenType, callback);
						return;
					}
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			/* (non-Javadoc)
			 * @see com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper#removeCallback(com.teltario.service.AccountAuthenticator.helper.IAsusAccountCallback)
			 */
			@Override
			public void removeCallback(IAsusAccountCallback callback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// The callback's binder is the only argument; Binder delivers the same binder
					// identity the service received with earlier requests.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					if (!this.mRemote.transact(TRANSACTION_removeCallback, data, reply, 0)
							&& IAsusAccountHelper.Stub.getDefaultImpl() != null) {
						IAsusAccountHelper.Stub.getDefaultImpl().removeCallback(callback);
						return;
					}
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<String> getAvailableCloud() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<String> strList;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					if(!this.mRemote.transact(TRANSACTION_getAvailableCloud, data, reply,0)
						&& IAsusAccountHelper.Stub.getDefaultImpl()!= null){
						// On fallback, the default's list is returned directly and the reply
						// parcel is never read.
						return Stub.getDefaultImpl().getAvailableCloud();
					}
					reply.readException();
					// Reads the list that onTransact wrote after the header; a null list written
					// there comes back as null.
					strList = reply.createStringArrayList();
					return strList;
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * May be set only once. A call made after a default is set throws IllegalStateException,
		 * while a null argument returns false and leaves the slot empty. For example,
		 * setDefaultImpl(null) gives false, then setDefaultImpl(a) gives true, then
		 * setDefaultImpl(b) throws.
		 */
		public static boolean setDefaultImpl(IAsusAccountHelper impl)
		{
			if (Proxy.sDefaultImpl != null)
			{
				throw new IllegalStateException("setDefaultImpl() called twice");
			} else
			{
				if (impl != null)
				{
					Proxy.sDefaultImpl = impl;
					return true;
				}
				return false;
			}
		}

		/**
		 * Read by every Proxy method after a transact that was not handled. The value is static,
		 * so one default serves all proxies in the process.
		 */
		public static IAsusAccountHelper getDefaultImpl()
		{
			return Proxy.sDefaultImpl;
		}
	}

}
