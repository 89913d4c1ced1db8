/*
 * Watches a crash history file and records each new entry as an event, plus a parsed key/value
 * record when the entry starts with CRASH. A file observer, shared by every provider instance,
 * turns each modification of the file into a private broadcast. The monitor's receiver handles
 * that broadcast: it reads the file's first line and ignores it if it matches the last line
 * handled. Otherwise it writes an event and, for crash lines, parses a crashfile from the
 * directory named by the fifth token. The provider's start joins the shared observer only if the
 * monitor has already set monitoring by then, and stop releases it; the last instance to leave
 * stops the observer.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileObserver;

import com.intel.mpm.dataProvider.dataTypes.IBufferValueList;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueObject;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueString;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IEventData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.FileUtils2;
import com.intel.util.ErrorLogger;
import com.intel.util.DeviceInfo;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

public final class CrashLogProvider extends BaseDataProviderImpl {
    /**
     * Static, so one observer serves every instance; it is created by the first instance that
     * starts watching and discarded when observerRefCount returns to zero.
     */
    public static CrashLogObserver observer;
    /**
     * Counts instances whose watching flag is set; the observer exists exactly while this is above
     * zero.
     */
    public static AtomicInteger observerRefCount = new AtomicInteger(0);
    /**
     * Set by the monitor's start and cleared by its stop; the provider's start reads it to decide
     * whether to join the observer.
     */
    boolean monitoring = false;
    /** Whether this instance is counted in observerRefCount. */
    boolean watching = false;
    /**
     * Bound by setBuffers and left null when no buffer named events is supplied, in which case the
     * receiver skips the event.
     */
    IBufferedData eventsBuffer = null;
    IBufferedData filesBuffer = null;
    /**
     * The monitor's constructor may replace this with the /data variant; the receiver reads the
     * current value on each broadcast, and the observer uses the value at its creation.
     */
    private String historyPath = "/logs/history_event";
    private CrashLogMonitor monitor = null;
    /**
     * Compared with each fresh read so that repeated modify notifications for an unchanged first
     * line produce a single event.
     */
    private String lastReason = "";

    /**
     * False for a null path; otherwise true only when the file both exists and can be read.
     */
    static boolean isReadable(String path) {
        if (path == null)
            return false;

        File file = new File(path);
        return file.exists() && file.canRead();
    }

    @Override
    public final boolean initialize(Context context) {
        // Stays false without READ_LOGS, so no monitor is created and the provider reports failure
        // to initialize.
        boolean valid = false;

        if (DeviceInfo.hasPermission(context, "android.permission.READ_LOGS")) {
            monitor = new CrashLogMonitor();
            addPossibleData(monitor);
            setSource("MPM");
            valid = true;
        }

        return valid;
    }

    /**
     * Data item that owns the broadcast receiver and drives the monitoring flag the provider's
     * start depends on.
     */
    class CrashLogMonitor extends IData {

        private CrashNotifyReceiver receiver = null;

        CrashLogMonitor() {
            setCategory("App Info");
            setName("Crash Log Monitoring");

            // Prefers /logs; if that is unreadable the path switches to /data/logs, and the item
            // is also hidden when neither can be read.
            if (isReadable("/logs/history_event") == false) {
                if (isReadable("/data/logs/history_event") == false)
                    setHidden(true);
                historyPath = "/data/logs/history_event";
            }

        }

        @Override
        public void start(long timeCurrent) {
            monitoring = true;

            // The null check makes repeated starts register only one receiver.
            if (receiver == null) {
                receiver = new CrashNotifyReceiver();
                getContext().registerReceiver(receiver, new IntentFilter("com.intel.mpm.intent.CRASH_NOTIFY"));
            }
        }

        @Override
        public void stop() {
            monitoring = false;

            if (receiver != null) {
                // Unregistering a receiver that is not registered throws; the exception is logged
                // and the reference is still cleared so a later start registers a fresh one.
                try {
                    getContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                    ErrorLogger.logException("CrashLogProvider", e);
                }
                receiver = null;
            }

        }

        private final class CrashNotifyReceiver extends BroadcastReceiver {
            @Override
            public final void onReceive(Context context, Intent intent) {

                // Captured once so the event and the file record share the same timestamp.
                final long timeNow = System.currentTimeMillis();
                final String bcastAction = intent.getAction();
                final String reason = FileUtils2.readLine(historyPath);
                // Example: two MODIFY notifications while the first line is unchanged produce one
                // event, because the second read equals lastReason.
                if (reason.equals(lastReason)) {
                    // do nothing, we already added this one to the buffer
                    return;
                }
                lastReason = reason;
                // Whitespace split; the crash branch reads tokens 0 and 4, so "CRASH t1 t2 t3 dir"
                // leads to reading dir/crashfile.
                final String[] domains = reason.split("\\s+");

                if (eventsBuffer != null) {
                    IEventData item = new IEventData.Builder()
                            .setTimestamp(timeNow)
                            .setCategory("App Info")
                            .setName(bcastAction)
                            .addParam("Reason", reason)
                            .build();
                    eventsBuffer.write(item);
                }

                if (domains[0].equalsIgnoreCase("CRASH")) {

                    // A null read skips the record entirely, although the event above has already
                    // been written.
                    String crashInfo = FileUtils2.readFile(domains[4] + "/crashfile");
                    if (crashInfo != null) {
                        // Each pattern removes one line starting with that key together with its
                        // preceding newline, so matching lines after the first never reach the
                        // record.
                        crashInfo = crashInfo.replaceAll("\\nSN.*", "");
                        crashInfo = crashInfo.replaceAll("\\nIMEI.*", "");
                        crashInfo = crashInfo.replaceAll("\\nDATA_READY.*", "");
                        IBufferValueObject fileObj = new IBufferValueObject("Crash Log Info");
                        IBufferValueList dataList = new IBufferValueList("data");

                        StringTokenizer paramFinder = new StringTokenizer(crashInfo, "\n");
                        IBufferValueObject param = new IBufferValueObject("Crash Info");

                        while (paramFinder.hasMoreTokens()) {
                            String s = paramFinder.nextToken();
                            if (s.contains("=")) {
                                // The limit of 2 keeps later '=' in the value, e.g. "CMD=a=b"
                                // gives key CMD and value "a=b"; only the value is trimmed.
                                String[] sv = s.split("=", 2);
                                if (sv.length > 1) {
                                    param.add(new IBufferValueString(sv[0], sv[1].trim()));
                                }
                            }
                        }
                        // All parsed pairs go into one Crash Info object, written under App Info
                        // with the broadcast's time.
                        dataList.add(param);

                        fileObj.add(dataList);
                        filesBuffer.write(timeNow, "App Info", fileObj);
                    }

                }
            }
        };
    }

    @Override
    public final void setBuffers(List<IBufferedData> buffList) {
        // Matches exact names; a later buffer with the same name replaces an earlier one, and
        // other names are ignored.
        for (IBufferedData cb : buffList)
        {
            if (cb.getName().contentEquals("events"))
                eventsBuffer = cb;

            if (cb.getName().contentEquals("files"))
                filesBuffer = cb;
        }
    }

    @Override
    public final boolean start(Context context, long timeCurrent) {
        super.start(context, timeCurrent);

        // The observer is only created once a monitor has started, and only if none exists yet, so
        // it is never created twice. Every monitoring instance counts once as a user of it.
        if ((monitoring == true) && (watching == false)) {
            watching = true;
            observerRefCount.incrementAndGet();
            if (observer == null) {
                observer = new CrashLogObserver(historyPath);
                observer.startWatching();
            }
        }

        return true;
    }

    @Override
    public final void stop() {
        super.stop();

        // The flag prevents a second decrement when stop runs twice or the instance never joined.
        if (watching == true) {
            watching = false;
            // Only the last instance to leave stops and discards the observer; the next start
            // creates a new one using that instance's historyPath.
            if (observerRefCount.decrementAndGet() == 0) {
                observer.stopWatching();
                observer = null;
            }
        }


    }

    /**
     * Relays file modifications as broadcasts so the read and parsing happen in the receiver
     * rather than in the observer's callback.
     */
    private final class CrashLogObserver extends FileObserver {
        public CrashLogObserver(String path) {
            super(path, FileObserver.MODIFY);
        }

        @Override
        public final void onEvent(int event, String path) {
            // The mask test ignores any other event bits; each modification sends one broadcast to
            // the action the receiver registered for.
            if ((event & FileObserver.MODIFY) != 0) {
                Intent broadcast = new Intent("com.intel.mpm.intent.CRASH_NOTIFY");
                getContext().sendBroadcast(broadcast);
            }

        }
    }

}
