// Stand-in for the vendor account service's AIDL callback interface (IAsusAccountCallback),
// which is generated in the vendor's SDK and not published. Only what IAsusAccountHelper uses:
// the binder conversion in both directions.
package com.teltario.service.AccountAuthenticator.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAsusAccountCallback extends IInterface {

	/**
	 * Unlike an AIDL-generated Stub, this one has no onTransact override, so calls that arrive
	 * over binder are never dispatched to callback methods.
	 */
	abstract class Stub extends Binder implements IAsusAccountCallback {
		private static final String DESCRIPTOR = "com.teltario.service.AccountAuthenticator.helper.IAsusAccountCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The callback behind binder: the local object, or a proxy that only carries the binder. */
		public static IAsusAccountCallback asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAsusAccountCallback) {
				return (IAsusAccountCallback) local;
			}
			return new IAsusAccountCallback() {
				@Override
				public IBinder asBinder() {
					return binder;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
