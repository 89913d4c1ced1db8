/*
 * Publishes two performance metrics, system-wide CPU usage and used memory, both read from Linux
 * procfs text files. The constructor registers one instance of each metric as possible data and
 * tags the provider with its source. Each metric's update only reads a file when its timer has
 * expired, then stores the new value and calls onUpdateCompleted. CPU usage is computed from the
 * difference between two successive readings, so it keeps state across samples, while memory usage
 * combines a total read once at construction with the free amount read on each update.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.graphics.Color;

import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class SystemPerformanceProvider extends BaseDataProviderImpl {

    /**
     * Computes CPU load as the share of elapsed jiffies spent outside idle, using the first line
     * of /proc/stat, which sums all cores.
     */
    class SystemWideCPUUsage extends IMetricData {

        /**
         * Running counters from the previous sample, in the jiffy units of /proc/stat. They start
         * at 0, so the first reading gives the average load since boot.
         */
        long lastTotalTime = 0;

        long lastWorkTime = 0;

        @Override
        public int getColor() {
            return Color.rgb(192, 128, 157);
        }

        /**
         * Worked example: previous work 1000 and total 5000; new user+nice+system = 1100, idle =
         * 4200, iowait+irq+softirq = 20. Work becomes 1120 and total becomes 4200+1120 = 5320, so
         * the value is 120*100/320 = 37.5%.
         */
        private void refreshCpuUsage() {
            BufferedReader br = null;

            try {
                br = new BufferedReader(new FileReader("/proc/stat"));
                String load = br.readLine();

                try {
                    br.close();
                } catch (IOException e) {
                }

                // Copy the old counters before they are overwritten so the deltas can be taken.
                long previousWorkTime = lastWorkTime;
                long previousTotalTime = lastTotalTime;

                try {
                    StringTokenizer st = new StringTokenizer(load);
                    st.nextToken(); // Get past initial 'cpu  ' junk

                    long temp;

                    lastWorkTime = (Long.parseLong(st.nextToken())) // User
                            + (Long.parseLong(st.nextToken())) // Niced processes
                            + (Long.parseLong(st.nextToken())); // System
                    // For now lastTotalTime holds only the idle count. The work time is added to
                    // it in the setValue expression below.
                    lastTotalTime = Long.parseLong(st.nextToken()); // Idle

                    temp = lastWorkTime
                            + ((Long.parseLong(st.nextToken())) // IO wait
                            + (Long.parseLong(st.nextToken())) // IRQ
                            + (Long.parseLong(st.nextToken()))); // Soft IRQ
                    lastWorkTime = temp;

                    // Calculate percentage; the total time is the idle time plus the work time
                    setValue((float) ((temp - previousWorkTime) * 100L)
                            / ((lastTotalTime += temp) - previousTotalTime));
                    return;
                } catch (NoSuchElementException e1) {
                    ErrorLogger.logMessage("MPMDataProvider.SystemPerformanceProvider",
                            "Out of tokens reading data for " + getName());
                } catch (ArithmeticException e1) {
                    ErrorLogger.logException("MPMDataProvider.SystemPerformanceProvider", e1);
                }

                setValue(0.0f);
            } catch (IOException e) {
                ErrorLogger.logException("MPMDataProvider.SystemPerformanceProvider", e);
                setValue(0.0f);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        SystemWideCPUUsage() {

            super();
            setName("CPU Usage");
            setCategory("Performance");
            setDecimals(2);
            setStaticID("SysCPUUsage");
            setUnits("%");
        }

        @Override
        public void start(long sampleTime) {

            super.start(sampleTime);
            // Takes a baseline sample at start so the first timed update measures a real interval.
            refreshCpuUsage();
        }

        @Override
        public void update(long sampleTime) {

            if (isTimerExpired(sampleTime)) {
                refreshCpuUsage();
                // The delta ratio can fall outside 0..100, for example on the first sample or if
                // the counters move oddly, so it is clamped to a valid percentage.
                if (m_val > 100.0f) {
                    m_val = 100.0f;
                } else if (m_val < 0.0f) {
                    m_val = 0.0f;
                }
                onUpdateCompleted(sampleTime);
            }
        }
    }

    /**
     * Reports used RAM in MB as MemTotal minus MemFree from /proc/meminfo.
     */
    public class SystemMemoryUsage extends IMetricData {

        /**
         * Stays 0 if the MemTotal line is missing or fails to parse.
         */
        private Long totalMemoryMb = 0L;

        SystemMemoryUsage() {

            super();
            setName("Memory Usage");
            setCategory("Performance");
            setStaticID("MemoryUsage");
            setUnits("MB");
            setColor(Color.rgb(192, 192, 192));
            setDecimals(0);

            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader("/proc/meminfo"));
                String load = br.readLine();

                while (load != null) {
                    if (load.contains("MemTotal")) {
                        String[] parts = load.split("\\s+");
                        if (parts.length > 1)
                            totalMemoryMb = Long.valueOf(parts[1]) >> 10;
                        break;
                    }
                    load = br.readLine();
                }
            } catch (IOException e) {
                ErrorLogger.logException("MPMDataProvider.SystemPerformanceProvider", e);
            } catch (NumberFormatException e1) {
                ErrorLogger.logException("MPMDataProvider.SystemPerformanceProvider", e1);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        public void update(long sampleTime) {
            if (isTimerExpired(sampleTime)) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/meminfo"));
                    String load = br.readLine();
                    while (load != null) {
                        if (load.contains("MemFree")) {
                            String[] parts = load.split("\\s+");
                            if (parts.length > 1) {
                                long freeMemoryKb = Long.valueOf(parts[1]);

                                // Convert to MB
                                long freeMemoryMb = freeMemoryKb >> 10;

                                // Only MemFree is subtracted. If no MemFree line is found, m_val
                                // keeps its previous value.
                                long used = totalMemoryMb - freeMemoryMb;
                                m_val = used;
                            }
                            break;
                        }
                        load = br.readLine();
                    }
                } catch (IOException e) {
                    ErrorLogger.logException("MPMDataProvider.SystemPerformanceProvider", e);
                } catch (NumberFormatException e) {
                    ErrorLogger.logException("MPMDataProvider.SystemPerformanceProvider", e);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                onUpdateCompleted(sampleTime);
            }
        }
    }

    public SystemPerformanceProvider() {
        super();
        addPossibleData(new SystemWideCPUUsage());
        addPossibleData(new SystemMemoryUsage());
        setSource("MPM");
    }
}
