/*
 * Collects battery usage per process and writes it, as one nested object per sample, to the buffer
 * named "files". initialize offers a BatteryStatsData entry only when the app holds the
 * BATTERY_STATS permission. setBuffers has to hand over the "files" buffer before any update runs,
 * because update writes to filesBuffer. update does nothing until start has checked the permission
 * and the entry's timer has expired. Any exception during collection is logged and that sample is
 * dropped.
 */
package com.intel.mpm.dataProvider.BatteryStatsProvider;

import android.content.Context;

import com.intel.mpm.dataProvider.dataTypes.IBufferValueFloat;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueList;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueLong;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueObject;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueString;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.DeviceInfo;
import com.intel.util.ErrorLogger;

import java.util.List;

/**
 * This class provides battery usage statistics per process.
 * 
 */
public final class BatteryStatsProvider extends BaseDataProviderImpl {

    /**
     * Holds the buffer named "files" taken from setBuffers; it stays null when no buffer has that
     * name.
     */
    IBufferedData filesBuffer = null;

    @Override
    public final boolean initialize(Context context) {

        // Add base data
        if (DeviceInfo.hasPermission(context, "android.permission.BATTERY_STATS")) {
            // Without the permission, no data entry is offered and nothing from this provider can
            // be collected.
            addPossibleData(new BatteryStatsData());
        }

        setSource("MPM");
        // Returns true even when the permission is missing and no data was added.
        return true;
    }

    @Override
    public final void setBuffers(List<IBufferedData> buffers) {
        for (IBufferedData buffer : buffers) {
            // When several buffers share the name "files", the last one in the list is kept.
            if (buffer.getName().contentEquals("files")) {
                filesBuffer = buffer;
            }
        }
    }

    public class BatteryStatsData extends IData {
        BatteryStatsHelper batteryStats = null;
        boolean permissionGranted = false;

        BatteryStatsData() {
            setName("Battery Stats Information");
            setCategory("App Info");
            setSampleRate(30000);
        }

        @Override
        public void start(long startTime) {
            // The permission is read again on every start, so a permission revoked after
            // initialize stops update from collecting.
            permissionGranted = DeviceInfo.hasPermission(BatteryStatsProvider.this.getContext(),
                    "android.permission.BATTERY_STATS");
        }

        @Override
        public void update(long timestamp) {
            if (permissionGranted && isTimerExpired(timestamp)) {
                // This runs before the try block, so it is called even when collection below
                // throws.
                onUpdateCompleted(timestamp);
                IBufferValueObject batteryObject = new IBufferValueObject("Battery Stats Information");
                try{
                    // A fresh snapshot is taken for each sample. If it comes back null, the object
                    // written below carries no fields.
                    batteryStats = BatteryStatsHelper.collect(BatteryStatsProvider.this.getContext());
                    if (batteryStats != null) {
                        batteryStats.load(BatteryStatsProvider.this.getContext());
                        batteryObject.add(new IBufferValueFloat("powerUsedSinceLastCharge", (float) batteryStats.totalPowerUsed));
                        batteryObject.add(new IBufferValueLong("speedSteps", batteryStats.speedSteps));
                        batteryObject.add(new IBufferValueLong("timeSinceLastCharge", batteryStats.getTimeSinceLastCharge()));

                        IBufferValueList dataList = new IBufferValueList("data");
                        if(batteryStats != null && batteryStats.appUsages != null && batteryStats.appUsages.size() > 0) {
                            for (int i = 0; i < batteryStats.appUsages.size(); i++) {
                                // The percentage is this app's share of the total power. For
                                // example, 0.5 out of 200 gives 0.25. When the total is zero or
                                // negative, the percentage is 0.0 and the app is still listed.
                                double percentageEnergyUsage = (batteryStats.totalPowerUsed > 0) ?
                                        ((batteryStats.appUsages.get(i).getPowerUsed() / batteryStats.totalPowerUsed)) * 100 : 0.0;
                                // Negligible consumers are skipped only when a total is known
                                if(batteryStats.totalPowerUsed > 0 && percentageEnergyUsage < 0.001)
                                    continue;
                                IBufferValueObject dataObject = new IBufferValueObject("Usage Stats");
                                dataObject.add(new IBufferValueString("Process", batteryStats.appUsages.get(i).getProcessName()));
                                dataObject.add(new IBufferValueLong("cpuTimeUsage", batteryStats.appUsages.get(i).cpuTimeUsage));
                                dataObject.add(new IBufferValueLong("cpuFgTimeUsed", batteryStats.appUsages.get(i).cpuFgTimeUsed));
                                dataObject.add(new IBufferValueFloat("powerUsed", (float)batteryStats.appUsages.get(i).getPowerUsed()));
                                dataObject.add(new IBufferValueLong("wakeLockTimeUsed", batteryStats.appUsages.get(i).wakeLockTimeUsed));
                                dataObject.add(new IBufferValueFloat("wakeLockPowerUsed", (float) batteryStats.appUsages.get(i).wakeLockPowerUsed));
                                dataObject.add(new IBufferValueLong("mobileReceived", batteryStats.appUsages.get(i).mobileReceived));
                                dataObject.add(new IBufferValueLong("mobileSend", batteryStats.appUsages.get(i).mobileSend));
                                dataObject.add(new IBufferValueFloat("mobilePowerUsed", (float) batteryStats.appUsages.get(i).mobilePowerUsed));
                                dataObject.add(new IBufferValueLong("wifiReceived", batteryStats.appUsages.get(i).wifiReceived));
                                dataObject.add(new IBufferValueLong("wifiSend", batteryStats.appUsages.get(i).wifiSend));
                                dataObject.add(new IBufferValueFloat("wifiPowerUsed", (float) batteryStats.appUsages.get(i).wifiPowerUsed));
                                dataObject.add(new IBufferValueFloat("batteryConsumptionPercentage", (float) (percentageEnergyUsage)));
                                // Each sensor adds the same three keys to one shared auxData
                                // object, so several sensors produce repeated key names inside it
                                // rather than separate objects.
                                if (batteryStats.appUsages.get(i).auxData.size() > 0) {
                                    IBufferValueObject auxDataObject = new IBufferValueObject("auxData");
                                    for (int j = 0; j < batteryStats.appUsages.get(i).auxData.size(); j++) {
                                        auxDataObject.add(new IBufferValueString("Sensor name", batteryStats.appUsages.get(i).auxData.get(j).sensorName));
                                        auxDataObject.add(new IBufferValueLong("timeUsed", batteryStats.appUsages.get(i).auxData.get(j).timeUsed));
                                        auxDataObject.add(new IBufferValueFloat("powerUsed", (float) batteryStats.appUsages.get(i).auxData.get(j).powerUsed));
                                    }
                                    dataObject.add(auxDataObject);
                                }
                                dataList.add(dataObject);
                            }
                        }
                        batteryObject.add(dataList);
                        // Runs only after the list has been built from a non-null snapshot; the
                        // values already copied into batteryObject do not depend on it.
                        BatteryStatsHelper.clear();
                    }
                    // The write happens whether or not a snapshot was collected. An exception
                    // thrown here is caught by the same handler.
                    filesBuffer.write(timestamp, "App Info", batteryObject);
                } catch (Exception e){
                    // Only fixed text is logged; the exception itself is not passed on, and no
                    // partial object is written for this sample.
                    ErrorLogger.log("COLLECTOR", "Error while getting information from Android internal modules");
                }
            }
        }
    }

}
