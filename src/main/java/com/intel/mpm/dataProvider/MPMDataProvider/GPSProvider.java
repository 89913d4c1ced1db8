/*
 * Reports whether the GPS engine is running as a text value, driven by status callbacks rather
 * than polling. initialize offers the item only with fine location permission. start registers a
 * new status listener that sets the value to On or Off on started and stopped events, and stop
 * removes that listener.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.ErrorLogger;
import com.intel.util.DeviceInfo;

public final class GPSProvider extends BaseDataProviderImpl {

    @Override
    public final boolean initialize(Context context) {
        boolean validInit = false;

        if (DeviceInfo.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            addPossibleData(new GPSState());
            setSource("MPM");
            validInit = true;
        }

        return validInit;
    }

    class GPSState extends IInfoData {
        /**
         * Begins as Off and changes only through the listener, so it reflects the last started or
         * stopped event since start.
         */
        String status = "Off";
        GpsStatusListener listener = null;

        GPSState() {
            setName("GPS State");
            setStaticID("GPSState");
            setCategory("Network");
        }

        @Override
        public String getString() {
            return status;
        }

        @Override
        public void start(long timeCurrent) {
            // A new listener on each start; stop removes whichever one was registered last.
            listener = new GpsStatusListener();
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            lm.addGpsStatusListener(listener);
        }

        @Override
        public void stop() {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            lm.removeGpsStatusListener(listener);
        }

        private final class GpsStatusListener implements GpsStatus.Listener {
            @Override
            public final void onGpsStatusChanged(int event) {
                try {
                    // Other events, such as first fix or satellite status, leave status unchanged.
                    switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        status = "On";
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        status = "Off";
                        break;
                    }

                } catch (Exception e) {
                    ErrorLogger.logException("GPSProvider", e);
                }
            }
        };
    }
}
