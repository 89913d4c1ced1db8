/*
 * Binder IPC contract for pushing collected metric, info and buffered data to a client, possibly
 * in another process. A caller turns an IBinder into an IMPMClient with Stub.asInterface, which
 * gives either the local Stub or a Proxy. Proxy writes an interface token and the arguments into a
 * Parcel and sends them under a transaction code. Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the subclass's method. Proxy writes and Stub reads
 * must stay in the same field order, and both sides must use the same transaction codes.
 */
package com.intel.mpm.collectionService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;

import java.util.List;

/**
 * {@hide}
 */
public interface IMPMClient extends IInterface {
    /**
     *
     * @param timestamp
     * @param metrics
     * @param infos
     * @param bufferrds
     * @param profileMetrics
     * @param profileInfos
     * @throws RemoteException
     */
    void finish(long timestamp, List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds, List<IMetricData> profileMetrics, List<IInfoData> profileInfos) throws RemoteException;

    /**
     *
     * @return int
     * @throws RemoteException
     */
    int getVersion() throws RemoteException;

    /**
     *
     * @param timestamp
     * @param metrics
     * @param infos
     * @param bufferrds
     * @param profileMetrics
     * @param profileInfos
     * @throws RemoteException
     */
    void receiveData(long timestamp, List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds, List<IMetricData> profileMetrics, List<IInfoData> profileInfos) throws RemoteException;

    /**
     * A receiver subclasses Stub and implements getVersion, receiveData and finish; the Binder
     * machinery calls them from onTransact.
     */
    abstract class Stub extends Binder implements IMPMClient {
        private static final String DESCRIPTOR = "com.intel.mpm.collectionService.IMPMClient";
        /**
         * The codes are the wire protocol: getVersion is FIRST_CALL_TRANSACTION, receiveData +1
         * and finish +2. Renumbering them makes an older peer dispatch a call to the wrong method.
         */
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_receiveData = IBinder.FIRST_CALL_TRANSACTION+1;
        static final int TRANSACTION_finish = IBinder.FIRST_CALL_TRANSACTION+2;

        public Stub()
        {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when the caller is in the same process.
            this.attachInterface(this, "com.intel.mpm.collectionService.IMPMClient");
        }

        public static IMPMClient asInterface(IBinder b)
        {
            // A null binder yields null rather than a Proxy around nothing.
            if(b == null) {
                return null;
            } else {
                android.os.IInterface iin = b.queryLocalInterface("com.intel.mpm.collectionService.IMPMClient");
                // A local hit is used directly with no marshalling; any other binder is wrapped in
                // a Proxy so calls become transactions.
                return iin != null && iin instanceof IMPMClient?(IMPMClient)iin:new Proxy(b);
            }
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {

            switch(code) {
            // The system uses this code to ask for the interface name, so the reply is just the
            // descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.intel.mpm.collectionService.IMPMClient");
                return true;
            case  TRANSACTION_getVersion:

                // Rejects a parcel whose interface token does not match the one Proxy writes with
                // writeInterfaceToken.
                data.enforceInterface("com.intel.mpm.collectionService.IMPMClient");
                int _result = this.getVersion();
                // The no-exception marker must come before the result, because Proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case TRANSACTION_receiveData:
                data.enforceInterface("com.intel.mpm.collectionService.IMPMClient");
                // Fields are read in the order Proxy.receiveData writes them: one long, then
                // metrics, infos, bufferrds, profileMetrics and profileinfos. A list written as
                // null comes back as null from createTypedArrayList.
                long timestamp = data.readLong();
                List<IMetricData> metrics = data.createTypedArrayList(IMetricData.CREATOR);
                List<IInfoData> infos = data.createTypedArrayList(IInfoData.CREATOR);
                List<IBufferedData> bufferrds = data.createTypedArrayList(IBufferedData.CREATOR);
                List<IMetricData> profileMetrics = data.createTypedArrayList(IMetricData.CREATOR);
                List<IInfoData> profileinfos = data.createTypedArrayList(IInfoData.CREATOR);
                this.receiveData(timestamp, metrics, infos, bufferrds, profileMetrics, profileinfos);
                reply.writeNoException();
                return true;
            case TRANSACTION_finish:
                data.enforceInterface("com.intel.mpm.collectionService.IMPMClient");
                // The locals declared in the receiveData case are reused here, since the whole
                // switch is one scope; finish uses the same parcel layout.
                timestamp = data.readLong();
                metrics = data.createTypedArrayList(IMetricData.CREATOR);
                infos = data.createTypedArrayList(IInfoData.CREATOR);
                bufferrds = data.createTypedArrayList(IBufferedData.CREATOR);
                profileMetrics = data.createTypedArrayList(IMetricData.CREATOR);
                profileinfos = data.createTypedArrayList(IInfoData.CREATOR);
                this.finish(timestamp, metrics, infos, bufferrds, profileMetrics, profileinfos);
                reply.writeNoException();
                return true;
            default:
                // Unknown codes go to Binder's default handling, which reports them as not
                // handled.
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMPMClient
        {
            /**
             * Binder of the remote Stub; every call is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.intel.mpm.collectionService.IMPMClient";
            }

            public int getVersion() throws RemoteException
            {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.intel.mpm.collectionService.IMPMClient");
                    // Flags 0 makes this a blocking call that waits for the remote reply.
                    this.mRemote.transact(IMPMClient.Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; otherwise the
                    // int result follows.
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void receiveData(long timestamp, List<IMetricData> metrics, List<IInfoData> infos, List<IBufferedData> bufferrds, List<IMetricData> profileMetrics,List<IInfoData> profileinfos) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.intel.mpm.collectionService.IMPMClient");
                    _data.writeLong(timestamp);
                    _data.writeTypedList(metrics);
                    _data.writeTypedList(infos);
                    _data.writeTypedList(bufferrds);
                    _data.writeTypedList(profileMetrics);
                    _data.writeTypedList(profileinfos);
                    // Although receiveData returns nothing, the call still blocks until the remote
                    // method returns, so a slow receiver holds up the sender.
                    this.mRemote.transact(IMPMClient.Stub.TRANSACTION_receiveData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void finish(long timestamp, List<IMetricData> metrics,
                    List<IInfoData> infos, List<IBufferedData> bufferrds,
                    List<IMetricData> profileMetrics,List<IInfoData> profileinfos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.intel.mpm.collectionService.IMPMClient");
                    _data.writeLong(timestamp);
                    _data.writeTypedList(metrics);
                    _data.writeTypedList(infos);
                    _data.writeTypedList(bufferrds);
                    _data.writeTypedList(profileMetrics);
                    _data.writeTypedList(profileinfos);
                    // Same layout and blocking behaviour as receiveData, but under the finish
                    // code.
                    this.mRemote.transact(IMPMClient.Stub.TRANSACTION_finish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
