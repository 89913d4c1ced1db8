/*
 * Discovers temperature sensors under the coretemp hwmon directory and the thermal zone class
 * directory, and registers one metric for each readable sensor. A label is read for each sensor
 * file and mapped to a display name and a static ID through two lookup tables, and the raw label
 * is used when it has no entry. Whether values are in degrees or millidegrees is decided once, by
 * peeking at the first reading. If no sensor maps to the BatteryTemp ID, a metric that reads the
 * battery broadcast is added as a fallback, so that battery temperature appears only once.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ThermalProvider extends BaseDataProviderImpl {
    public class BatteryTemperature extends IMetricData {
        BatteryTemperature() {
            super();
            setName("Battery Temp");
            setStaticID("BatteryTemp");
            setCategory("Thermal");
            setUnits("\u00B0C");
            setColor(Color.rgb(255, 128, 32));
            setDecimals(1);
            setSource("MPM");
        }

        /**
         * Passing a null receiver returns the last sticky battery broadcast without registering a
         * listener. Its temperature extra is in tenths of a degree, so 315 becomes 31.5 °C. A
         * reading of 0 is treated as missing, and the previous value is kept.
         */
        @Override
        public void update(long sampleTime) {
            if (isTimerExpired(sampleTime)) {
                float temperatureC = 0;
                Context myContext = ThermalProvider.this.getContext().getApplicationContext();

                Intent intent = myContext.registerReceiver(null, new IntentFilter(
                        "android.intent.action.BATTERY_CHANGED"));
                temperatureC = intent.getIntExtra("temperature", 0);
                if (temperatureC != 0) {
                    m_val = temperatureC / 10.0f;
                }

                onUpdateCompleted(sampleTime);
            }
        }
    }

    private static String[] coretempDirs = { "/sys/devices/platform/coretemp.0/"
    };

    private static String[] thermalZoneDirs = { "/sys/class/thermal/"
    };

    /**
     * Returns the first line of the file, or "" when the path does not exist. This covers the
     * empty labelPath used for files that match neither naming pattern. An empty file gives null
     * from readLine.
     */
    private static String readLabelFromFile(String sysfsPath) {
        BufferedReader br = null;
        String label = "";

        File file = new File(sysfsPath);
        if (!file.exists()) {
            return label;
        }

        try {
            br = new BufferedReader(new FileReader(sysfsPath), 512);
            label = br.readLine();
        } catch (FileNotFoundException e) {
            ErrorLogger.logMessage("getLabelStringFromFile", "FileNotFoundException occurred while reading file: "
                    + sysfsPath);
            ErrorLogger.logException("getLabelStringFromFile", e);
        } catch (IOException e) {
            ErrorLogger.logMessage("getLabelStringFromFile", "IOException occurred while reading file: " + sysfsPath);
            ErrorLogger.logException("getLabelStringFromFile", e);

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return label;
    }

    /**
     * Set while sensors are scanned when any label maps to the BatteryTemp static ID, and checked
     * at the end of the constructor.
     */
    private boolean hasBatterySensor = false;
    /**
     * Both maps are keyed by the raw sysfs label. Several chip-specific labels, for example the
     * three PMIC variants, collapse to the same display name and ID.
     */
    private final HashMap<String, String> labelNames = new HashMap<String, String>();

    private final HashMap<String, String> staticIdNames = new HashMap<String, String>();

    private File[] hwmonSensorFiles = null;

    private File[] thermalZoneFiles = null;

    /**
     * Holds the hwmon files first, then the thermal zones, each group in sorted path order. This
     * order sets the iter index used for colors.
     */
    private final List<File> sensorFiles = new ArrayList<File>();

    public ThermalProvider() {

        super();
        labelNames.put("Core 0", "CPU 0 Temp");
        labelNames.put("Core 1", "CPU 1 Temp");
        labelNames.put("Core 2", "CPU 2 Temp");
        labelNames.put("Core 3", "CPU 3 Temp");
        labelNames.put("SoC_DTS0", "SoC DTS0 Temp");
        labelNames.put("SoC_DTS1", "SoC DTS1 Temp");
        labelNames.put("max17047_battery", "Battery Temp");
        labelNames.put("bptherm", "Battery Pack Temp");
        labelNames.put("msicdie", "PMIC Temp");
        labelNames.put("PMICDIE", "PMIC Temp");
        labelNames.put("PMIC_DIE", "PMIC Temp");
        labelNames.put("SYSTHERM0", "SYSTHERM0 Temp");
        labelNames.put("SYSTHERM1", "SYSTHERM1 Temp");
        labelNames.put("SYSTHERM2", "SYSTHERM2 Temp");
        labelNames.put("skin0", "Skin 0 Temp");
        labelNames.put("skin1", "Skin 1 Temp");
        labelNames.put("FrontSkin", "Front Skin Temp");
        labelNames.put("BackSkin", "Back Skin Temp");
        labelNames.put("coretemp0", "CPU 0 Temp");
        labelNames.put("coretemp1", "CPU 1 Temp");
        labelNames.put("battery", "Battery Temp");
        labelNames.put("pmictemp", "PMIC Temp");

        staticIdNames.put("Core 0", "CPU0Temp");
        staticIdNames.put("Core 1", "CPU1Temp");
        staticIdNames.put("Core 2", "CPU2Temp");
        staticIdNames.put("Core 3", "CPU3Temp");
        staticIdNames.put("SoC_DTS0", "SoCDTS0Temp");
        staticIdNames.put("SoC_DTS1", "SoCDTS1Temp");
        staticIdNames.put("max17047_battery", "BatteryTemp");
        staticIdNames.put("bptherm", "BatteryPackTemp");
        staticIdNames.put("msicdie", "PMICTemp");
        staticIdNames.put("PMICDIE", "PMICTemp");
        staticIdNames.put("PMIC_DIE", "PMICTemp");
        staticIdNames.put("SYSTHERM0", "SYSTHERM0Temp");
        staticIdNames.put("SYSTHERM1", "SYSTHERM1Temp");
        staticIdNames.put("SYSTHERM2", "SYSTHERM2Temp");
        staticIdNames.put("skin0", "Skin0Temp");
        staticIdNames.put("skin1", "Skin1Temp");
        staticIdNames.put("FrontSkin", "FrontSkinTemp");
        staticIdNames.put("BackSkin", "BackSkinTemp");
        staticIdNames.put("coretemp0", "CPU0Temp");
        staticIdNames.put("coretemp1", "CPU1Temp");
        staticIdNames.put("battery", "BatteryTemp");
        staticIdNames.put("pmictemp", "PMICTemp");

        for (String dir : coretempDirs) {
            File f = new File(dir);
            if (f.exists()) {
                // Keeps only the per-channel value files, such as temp2_input, and skips the other
                // attributes in the directory.
                hwmonSensorFiles = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith("temp") && filename.endsWith("_input");
                    }
                });
                // Make sure the filenames are sorted correctly
                if (hwmonSensorFiles != null) {
                    Arrays.sort(hwmonSensorFiles);
                }
            }
        }

        for (String dir : thermalZoneDirs) {
            File f = new File(dir);
            if (f.exists()) {
                // Thermal zones are directories, so the metric path and label path are built from
                // them below.
                thermalZoneFiles = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String filename) {
                        return filename.contains("thermal_zone");
                    }
                });
                // Make sure the filenames are sorted correctly
                if (thermalZoneFiles != null) {
                    Arrays.sort(thermalZoneFiles);
                }
            }
        }

        if (hwmonSensorFiles != null) {
            sensorFiles.addAll(Arrays.asList(hwmonSensorFiles));
        }
        if (thermalZoneFiles != null) {
            sensorFiles.addAll(Arrays.asList(thermalZoneFiles));
        }

        int iter = 0;
        for (File dataFile : sensorFiles) {
            String dataFileAbsolutePath = dataFile.getAbsolutePath();

            String labelPath = "";
            String dataPath = dataFileAbsolutePath;
            if(dataFileAbsolutePath.contains("_input")) {

                // For hwmon, the label sits beside the value file with _label in place of _input,
                // for example temp2_input becomes temp2_label.
                labelPath = dataFileAbsolutePath.replaceFirst(
                        "temp(\\d+)_input", "temp$1_label");
                dataPath = dataFileAbsolutePath;
            }
            else if(dataFileAbsolutePath.contains("thermal_zone")) {

                labelPath = dataFileAbsolutePath + "/type";
                dataPath = dataFileAbsolutePath + "/temp";
            }
            String labelString = ThermalProvider.readLabelFromFile(labelPath);

            SysFSMetric metric = new SysFSMetric();
            metric.setPath(dataPath);
            metric.resetFileIndex();
            // Sensors that cannot be read are skipped, and iter is not advanced for them.
            if (metric.canRead()) {
                String name = labelNames.get(labelString);
                if (name == null) {
                    name = labelString; // Use raw data
                }
                metric.setName(name);

                String staticID = staticIdNames.get(labelString);
                if (staticID == null) {
                    staticID = labelString; // This doesn't have a nice name so
                    // we use the raw string instead
                }
                metric.setStaticID(staticID);
                if ("BatteryTemp".equals(staticID)) {
                    hasBatterySensor = true;
                }

                metric.setCategory("Thermal");
                // Values are either in degrees or in millidegrees
                float unitScale = 1.0f;
                String valStr = metric.sysFsReader.readValue(); // Peek at value
                // Readings longer than three characters are taken as millidegrees, so "45000" is
                // scaled by 1/1000 to 45.0, while "45" keeps a scale of 1.
                if (valStr.length() > 3) {
                    unitScale = 1.0f / 1000.0f;
                }
                metric.setScale(unitScale);
                metric.setUnits("°C");
                metric.setDecimals(1);

                // Auto-generate colors as required to ensure unique colors for
                // each metric.
                // This uses a sine wave to generate the colors.
                double f = 2.4;
                // Three sine waves offset by 2 radians, stepping 2.4 radians per metric, give each
                // metric a different color. For iter 0 the result is red 128, green 243 and blue
                // 31.
                double z = iter * f;
                metric.setRed((int) (128 + 127 * Math.sin(0 + z)));
                metric.setGreen((int) (128 + 127 * Math.sin(2 + z)));
                metric.setBlue((int) (128 + 127 * Math.sin(4 + z)));
                metric.setSampleRate(10000L);
                addPossibleData(metric);
                iter++;
            }
        }

        // Adding the broadcast-based metric only when no sysfs battery sensor was found avoids two
        // metrics with the BatteryTemp ID.
        if (!hasBatterySensor) { // No HW sensor for battery temperature, so use
            // the API method
            addPossibleData(new BatteryTemperature());
        }

        setSource("MPM");
    }
}
