/*
 * Collects power and CPU metrics from per-CPU model-specific register device files when /dev/msr0
 * can be opened, and falls back to sysfs idle and frequency sources when it cannot. The
 * constructor probes the device and builds header items. Their constructors open one counter per
 * core and per package, keep only those that open, and everything is registered as possible data.
 * Counter-based metrics take a baseline reading in start and turn counter deltas into values when
 * their timer expires. C-state residencies need two passes: the provider's update first lets every
 * item read its delta, then sums the deltas per core and per package and hands the resulting scale
 * factors back to each item.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.graphics.Color;

import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.util.DeviceInfo;
import com.intel.util.ErrorLogger;
import com.intel.util.MsrReader;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

public final class SilvermontCPUProvider extends SysFSCPUProvider {
    /**
     * Static, so every provider and every PStateData shares it; the constructor fills both slots,
     * and PStateData divides the delta of slot 0 by the delta of slot 1, so the order matters.
     */
    static long[] msrIndices = new long[2];
    boolean msrAvailable;
    /**
     * Chooses between the two-pass C-state computation in update and a plain update of each active
     * item; CStateHeader.setActive sets it true when the header is activated.
     */
    boolean collecting;
    int cpuCount;
    int coreCount;
    /**
     * One bit per reported processor; e.g. 4 processors give binary 1111, which is 15.
     */
    int coreMask;
    int numCores;
    int packageCount;
    /**
     * Multiplier for the counter ratio in PStateData.update, read from DeviceInfo in the
     * constructor.
     */
    double baseFrequency;

    /**
     * Groups one effective-frequency metric per core; a core whose /dev/msrN cannot be opened for
     * reading is left out, so the group can hold fewer entries than coreCount.
     */
    public class PStateHeader extends IData {

        PStateHeader()
        {
            super();
            setName("CPU Frequency");
            setCategory("Power");
            for (int i = 0; i < coreCount; i++)
            {
                PStateData psData = new PStateData(i);
                if (psData.openMsr("/dev/msr" + Integer.toString(i)))
                {
                    addAssociatedData(psData);
                }
            }
        }

        @Override
        public void update(long currentTime) {
            // do nothing, no data for this one
        }
        /**
         * Passes the rate to every grouped metric, skipping the header itself if the iterator
         * yields it, so the whole group samples at one rate.
         */
        public void setSampleRate(long rate)
        {
            super.setSampleRate(rate);
            Iterator<IData> iter = getAssociatedData();
            while (iter.hasNext())
            {
                IData data = iter.next();
                if (data != this)
                {
                    data.setSampleRate(rate);
                }
            }
        }
    }

    /**
     * Effective frequency of one core, derived from two counters read together from that core's
     * device file using the shared index pair.
     */
    public class PStateData extends IMetricData {
        RandomAccessFile msrFile = null;
        long lastCycles = 0;
        long lastRefCycles = 0;

        PStateData(int core)
        {
            String coreStr = Integer.toString(core);
            setName("Eff. Frequency (Core " + coreStr + ")");
            setShortName("Eff. Freq (Core " + coreStr + ")");
            setStaticID("FreqCore" + coreStr);
            setCategory("Power");
            setUnits("MHz");
        }

        final boolean openMsr(String msrPath)
        {
            try {
                msrFile = new RandomAccessFile(msrPath, "r");
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Only cores 0 to 3 have fixed colors; any other core returns -1.
         */
        @Override
        public int getColor() {
            if (m_name.contains("Core 0"))
            {
                return Color.rgb(51, 51, 204);
            }
            else if (m_name.contains("Core 1"))
            {
                return Color.rgb(51, 204, 204);
            }
            else if (m_name.contains("Core 2"))
            {
                return Color.rgb(204, 51, 204);
            }
            else if (m_name.contains("Core 3"))
            {
                return Color.rgb(204, 51, 51);
            }

            return -1;
        }

        /**
         * Records both counters as the baseline, so the first update measures only the interval
         * since start.
         */
        public void start(long currentTime)
        {
            super.start(currentTime);
            long[] vals = MsrReader.readAll(msrFile, msrIndices);
            lastCycles = vals[0];
            lastRefCycles = vals[1];
        }

        @Override
        public void update(long currentTime) {
            if (isTimerExpired(currentTime)) {
                long[] vals = MsrReader.readAll(msrFile, msrIndices);
                long cycles = vals[0];
                long refCycles = vals[1];

                long cyclesDiff = cycles - lastCycles;
                long refCyclesDiff = refCycles - lastRefCycles;

                // Ratio of the two counter deltas times the base frequency; e.g. base 1000 MHz
                // with deltas 1200 and 1000 gives 1200 MHz.
                m_val = (float) baseFrequency * cyclesDiff / refCyclesDiff;

                // Baselines move forward so each sample covers only its own interval.
                lastCycles = cycles;
                lastRefCycles = refCycles;

                if (reset)
                {

                }

                onUpdateCompleted(currentTime);
            }
        }
    }

    /**
     * Estimated package power, worked out from an energy counter and a scale read from the same
     * device file, with a default sample rate of 5000.
     */
    public class PkgPowerData extends IMetricData {
        RandomAccessFile msrFile = null;
        long energyUnit = 0;
        long lastEnergy = 0;
        MsrReader.Counter energyCounter = null;

        PkgPowerData()
        {
            super();
            setName("Est. Package Power");
            setShortName("Est. Pkg Power");
            setStaticID("EstPkgPower");
            setCategory("Power");
            setUnits("mW");
            setColor(Color.rgb(64,204,204));
            setSampleRate(5000);
        }

        final boolean openMsr(String msrPath)
        {
            try {
                msrFile = new RandomAccessFile(msrPath, "r");
                // The helper tracks the energy register as a 32-bit counter across reads through
                // readCounter.
                energyCounter = MsrReader.createCounter(32);
                long data = MsrReader.read(msrFile, 1542);
                // Takes the five bits starting at bit 8 and turns them into a power of two; e.g. a
                // field value of 5 gives an energyUnit of 32.
                data = data >> 8;
                data = data & 0x1F;
                energyUnit = (long)(Math.pow(2, data));
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void start(long currentTime)
        {
            super.start(currentTime);
            // Baseline for the first power sample.
            lastEnergy = MsrReader.readCounter(msrFile, 1553, energyCounter);
        }

        @Override
        public void update(long currentTime) {
            if (isTimerExpired(currentTime)) {
                long currentEnergy = MsrReader.readCounter(msrFile, 1553, energyCounter);
                long energyDiff = currentEnergy - lastEnergy;
                lastEnergy = currentEnergy;
                // power = energy / time
                if (reset)
                {
                    // After a gap longer than the update interval the sample is reported as 0
                    // instead of an average over the gap; the baseline has already been advanced
                    // above.
                    m_val = 0;
                }
                else
                {
                    // Energy unit times counter delta, divided by the time since the previous
                    // update; e.g. a unit of 32 and a delta of 1000 over 500 gives 64.
                    m_val = (energyUnit * energyDiff) / (currentTime - m_prevTime);
                }

                onUpdateCompleted(currentTime);
            }
        }
    }

    /**
     * Reports a power limit that is read directly at each sample; it is a level rather than a
     * counter, so it takes no baseline.
     */
    public class PkgPowerLimit1Data extends IMetricData {
        RandomAccessFile msrFile = null;
        long powerUnit = 0;

        PkgPowerLimit1Data()
        {
            super();
            setName("Package Power Limit 1");
            setShortName("Pkg Power Limit 1");
            setStaticID("PkgPowerLimit1");
            setCategory("Power");
            setUnits("mw");
            setColor(Color.rgb(255,64,32));
            setSampleRate(5000);
        }

        final boolean openMsr(String msrPath)
        {
            try {
                msrFile = new RandomAccessFile(msrPath, "r");
                long data = MsrReader.read(msrFile, 1542);
                // The low four bits are the exponent; e.g. a value of 3 gives a powerUnit of 8.
                data = data & 0xf;
                powerUnit = (long)(Math.pow(2, data));
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void update(long currentTime) {
            if (isTimerExpired(currentTime)) {
                long data = MsrReader.read(msrFile, 1552);
                // Keeps the low 15 bits as the limit field and multiplies by powerUnit; e.g. a
                // field of 100 with a unit of 8 gives 800.
                data = data & 0x7FFF;
                m_val = powerUnit * data;
                onUpdateCompleted(currentTime);
            }
        }
    }

    /**
     * Groups four residency counters per core and five for the package; any counter that cannot be
     * opened is skipped, and the provider's two-pass update walks the items that remain.
     */
    public class CStateHeader extends IData {

        CStateHeader()
        {
            super();
            setName("C-State Residency");
            setCategory("Power");

            // With packageCount set to 1 this is 0, the package index every item uses, which fits
            // the one-element arrays in update.
            int numPkg = packageCount - 1;

            numCores = coreCount;

            for (int i = 0; i < numCores; i++)
            {
                CStateCoreData csData = new CStateCoreData(i, numPkg, "C0");
                // Core i is read from device file i.
                int cpu = i * 1;
                if (csData.openMsr("/dev/msr" + Integer.toString(cpu), 0xE7))
                {
                    addAssociatedData(csData);
                }

                csData = new CStateCoreData(i, numPkg, "C1");
                if (csData.openMsr("/dev/msr" + Integer.toString(cpu), 0x660))
                {
                    addAssociatedData(csData);
                }

                csData = new CStateCoreData(i, numPkg, "C4");
                if (csData.openMsr("/dev/msr" + Integer.toString(cpu), 0x3FC))
                {
                    addAssociatedData(csData);
                }
                csData = new CStateCoreData(i, numPkg, "C6");
                if (csData.openMsr("/dev/msr" + Integer.toString(cpu), 0x3FD))
                {
                    addAssociatedData(csData);
                }
            }

            // Type 0 is the reference counter: its delta is the denominator for every package
            // state, and its own residency is whatever the other states do not cover.
            CStatePkgData csPkgData = new CStatePkgData(numPkg, 0);
            if (csPkgData.openMsr("/dev/msr" + Integer.toString(0), 0x10))
            {
                addAssociatedData(csPkgData);
            }
            csPkgData = new CStatePkgData(numPkg, 2);
            if (csPkgData.openMsr("/dev/msr" + Integer.toString(0), 0x60D))
            {
                addAssociatedData(csPkgData);
            }
            csPkgData = new CStatePkgData(numPkg, 4);
            if (csPkgData.openMsr("/dev/msr" + Integer.toString(0), 0x3F8))
            {
                addAssociatedData(csPkgData);
            }
            // 0x42 only selects the C6C names; like every nonzero type it is added into the
            // package total.
            csPkgData = new CStatePkgData(numPkg, 0x42);
            if (csPkgData.openMsr("/dev/msr" + Integer.toString(0), 0x3F9))
            {
                addAssociatedData(csPkgData);
            }
            csPkgData = new CStatePkgData(numPkg, 6);
            if (csPkgData.openMsr("/dev/msr" + Integer.toString(0), 0x3FA))
            {
                addAssociatedData(csPkgData);
            }

        }

        @Override
        public void update(long currentTime) {
            // do nothing, no data for this one
        }

        /**
         * Activation turns on the provider's two-pass C-state computation; deactivation clears
         * only this header's flag and leaves collecting unchanged. Returns the grouped items.
         */
        @Override
        public Iterator<IData> setActive(boolean active) {
            m_collect = active;
            if (m_collect)
            {
                collecting = m_collect;
            }
            return getAssociatedData();
        }

        public void setSampleRate(long rate)
        {
            super.setSampleRate(rate);
            Iterator<IData> iter = getAssociatedData();
            while (iter.hasNext())
            {
                IData data = iter.next();
                if (data != this)
                {
                    data.setSampleRate(rate);
                }
            }
        }
    }

    /**
     * One package-level residency percentage: update only reads the counter delta, and
     * computeResidency later sets the value from the provider's per-package sums.
     */
    public class CStatePkgData extends IMetricData {
        RandomAccessFile msrFile = null;
        long msrOffset = 0;
        long lastCounter = 0;
        long residencyDelta = 0;
        int packageIndex = 0;
        int stateType = 0;

        CStatePkgData(int coreIndex, int type)
        {
            super();
            if (type == 0x42)
            {
                setName("C6C Residency (Package " + Integer.toString(coreIndex) + ")");
                setShortName("C6C Res (Pkg " + Integer.toString(coreIndex) + ")");
                setStaticID("C6CPackage" + Integer.toString(coreIndex));
            }
            else
            {
                setName("C" + Integer.toString(type) + " Residency (Package " + Integer.toString(coreIndex) + ")");
                setShortName("C" + Integer.toString(type) + " Res (Pkg " + Integer.toString(coreIndex) + ")");
                setStaticID("C" + Integer.toString(type) + "Package" + Integer.toString(coreIndex));
            }
            setCategory("Power");
            setUnits("%");
            setGraphable(false);
            setDecimals(2);

            packageIndex = coreIndex;
            stateType = type;
        }

        /**
         * val is 100 divided by the reference (type 0) delta. A nonzero type reports its own
         * share, and type 0 reports the share the other types leave. E.g. a reference delta of
         * 1000, other deltas totalling 300 and a C2 delta of 200 give val 0.1, C2 20% and type 0
         * 70%. During a reset, the value set in update is kept.
         */
        final void computeResidency(long currentTime, long totalPkgTimeDelta, float val)
        {
            if (isTimerExpired(currentTime)) {
                if (!reset) {
                    if (stateType != 0) {
                        m_val = val * residencyDelta;
                    } else {
                        long ndx = residencyDelta - totalPkgTimeDelta;
                        m_val = val * ndx;
                    }
                }

                onUpdateCompleted(currentTime);
            }
        }

        final boolean openMsr(String msrPath, long msrOffset)
        {
            try {
                this.msrOffset = msrOffset;
                msrFile = new RandomAccessFile(msrPath, "r");
                // Opening also records a baseline, so the first delta is measured from here even
                // before start.
                lastCounter = MsrReader.read(msrFile, this.msrOffset);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void start(long currentTime)
        {
            super.start(currentTime);

            lastCounter = MsrReader.read(msrFile, this.msrOffset);
        }

        @Override
        public void update(long currentTime) {
            if (isTimerExpired(currentTime)) {

                long val = MsrReader.read(msrFile, msrOffset);

                // The provider's first pass reads residencyDelta right after this call, so it has
                // to be set before the reset branch can return.
                residencyDelta = val - lastCounter;
                lastCounter = val;

                // handle reset case
                if (reset) {
                    // After a gap, a fixed value is shown instead of a delta over the long
                    // interval: 100% for type 6 and 0% for every other type.
                    if (stateType == 6) {
                        m_val = 100.f;
                        return;
                    } else {
                        m_val = 0.f;
                        return;
                    }
                }
            }
        }
    }


    /**
     * One per-core residency percentage; update supplies the delta and updateResidency turns it
     * into a percentage.
     */
    public class CStateCoreData extends IMetricData {
        RandomAccessFile msrFile = null;
        long msrOffset = 0;
        long residencyDelta = 0;
        int coreIndex = 0;
        int packageIndex = 0;
        String stateName = null;
        long lastCounter = 0;
        long currentCounter = 0;

        CStateCoreData(int coreIndex, int packageIndex, String name)
        {
            super();
            setName(name + " Residency (Core " + Integer.toString(coreIndex) + ")");
            setShortName(name + " Res (Core " + Integer.toString(coreIndex) + ")");
            setStaticID(name + "Core" + Integer.toString(coreIndex));
            setCategory("Power");
            setUnits("%");
            setGraphable(false);
            setDecimals(2);

            this.coreIndex = coreIndex;
            this.packageIndex = packageIndex;
            this.stateName = name;
        }

        /**
         * val is 100 divided by the sum of this core's state deltas, so each state's share is its
         * delta times val; e.g. deltas of 500, 300, 100 and 100 give 50, 30, 10 and 10. A result
         * above 100 is logged and pinned at 100.1.
         */
        final void updateResidency(long currentTime, float val)
        {
            if (isTimerExpired(currentTime)) {
                if (!reset) {
                    m_val = val * residencyDelta;
                    if (m_val > 100) {
                        ErrorLogger.logWarning("MPMDataProvider.SilvermontCPUProvider", "CState Percentage > 100 for " + getName());
                        m_val = 100.1f;
                    }
                }

                onUpdateCompleted(currentTime);
            }
        }

        final boolean openMsr(String msrPath, long msrOffset)
        {
            try {
                this.msrOffset = msrOffset;
                msrFile = new RandomAccessFile(msrPath, "r");
                lastCounter = MsrReader.read(msrFile, this.msrOffset);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void start(long currentTime)
        {
            super.start(currentTime);

            lastCounter = MsrReader.read(msrFile, this.msrOffset);
        }

        /**
         * Moves the baseline to the current counter value when collection stops.
         */
        @Override
        public void stop()
        {

            lastCounter = MsrReader.read(msrFile, this.msrOffset);

        }

        @Override
        public void update(long currentTime) {
            if (isTimerExpired(currentTime)) {

                long val = MsrReader.read(msrFile, msrOffset);
                currentCounter = val;

                residencyDelta = val - lastCounter;
                lastCounter = val;

                // handle reset case
                if (reset) {
                    // During a reset, C6 shows 100% and the other states 0%; updateResidency then
                    // leaves these values alone because reset stays set until the end of the
                    // provider's update.
                    if (stateName.equalsIgnoreCase("C6")) {
                        m_val = 100.f;
                        return;
                    } else {
                        m_val = 0.f;
                        return;
                    }
                }
            }
        }
    }


    /**
     * Opens /dev/msr0 read-only only to test access, then closes it at once; a failure to close is
     * logged and the result still reports success.
     */
    private boolean probeMsr()
    {
        boolean msrAvailable = false;
        RandomAccessFile rafTest = null;
        try
        {
            rafTest = new RandomAccessFile("/dev/msr0", "r");
            msrAvailable = true;
        } catch (IOException e1) {
            msrAvailable = false;
        }
        finally {
            if (rafTest != null)
            {
                try
                {
                    rafTest.close();
                }
                catch (IOException e) {
                    ErrorLogger.logError("MPMDataProvider.SilvermontCPUProvider", e);
                }
            }
        }
        return msrAvailable;
    }



    /**
     * Order matters: baseFrequency, msrIndices and coreCount must be set before the headers are
     * built, because the header constructors and the metrics they create read those fields.
     */
    public SilvermontCPUProvider() {
        msrAvailable = false;
        collecting = false;
        cpuCount = 0;
        coreCount = 0;
        coreMask = 0;
        numCores = 0;
        packageCount = 1;
        baseFrequency = 0;

        baseFrequency = DeviceInfo.getCpuFrequency();

        msrIndices[0] = 0xE8;
        msrIndices[1] = 0xE7;

        Runtime runtime = Runtime.getRuntime();
        cpuCount = runtime.availableProcessors();
        coreCount = cpuCount;

        // Sets one bit per processor; e.g. 4 processors give 15.
        for(int i = 0; i < cpuCount; ++i)
        {
            coreMask |= 1 << i;
        }

        // see if MSR is available
        msrAvailable = probeMsr();

        // Both package power items are built whatever the probe returned; each is registered only
        // if its own open of /dev/msr0 succeeds.
        PkgPowerData ppData = new PkgPowerData();
        PkgPowerLimit1Data ppLimitData = new PkgPowerLimit1Data();
        if (msrAvailable)
        {
            // If MSR is available, get C-State and P-State information from msr
            CStateHeader csHeader = new CStateHeader();
            PStateHeader psHeader = new PStateHeader();

            addPossibleData(csHeader);
            addPossibleData(psHeader);
        }
        else
        {

            // otherwise, get it from sysfs
            SysFSCPUIdle sCPUIdle = new SysFSCPUIdle();
            if (sCPUIdle.isAvailable())
            {
                addPossibleData(sCPUIdle);
            }

            SysFSCPUFrequency sCPUFreq = new SysFSCPUFrequency();
            if (sCPUFreq.isAvailable())
            {
                addPossibleData(sCPUFreq);
            }

        }

        if (ppData.openMsr("/dev/msr0"))
        {
            addPossibleData(ppData);
        }

        if (ppLimitData.openMsr("/dev/msr0"))
        {
            addPossibleData(ppLimitData);
        }

        // The sleep-state count and percentage from the base provider are registered whether or
        // not MSR access works.
        SysFSCPUProvider.S3Count S3Count = new SysFSCPUProvider.S3Count();
        SysFSCPUProvider.S3Percentage S3Percentage = new SysFSCPUProvider.S3Percentage();
        addPossibleData(S3Count);
        addPossibleData(S3Percentage);

        setSource("MPM");

    }


    @Override
    public final void update(long currentTime)
    {
        // A gap larger than updateInterval since the previous call raises reset for this whole
        // pass, so each item can drop its stale delta; the flag is cleared at the end.
        if (currentTime - lastUpdate > updateInterval) {
            reset = true;
        }
        lastUpdate = currentTime;

        if (collecting)
        {
            // Rebuilt on each pass so every sum starts at zero; sized per package and per
            // processor.
            long[] totalPCTime = new long[packageCount];
            float[] vals = new float[packageCount];
            long[] totalCPUTime = new long[cpuCount];

            Iterator<IData> iter;
            // First pass: each item reads its counter, then its delta is added to its package or
            // core total; the type-0 package item supplies the package factor of 100 divided by
            // its delta.
            for (iter = m_activeData.iterator(); iter.hasNext();) {
                IData data = iter.next();
                data.update(currentTime);
                if (data instanceof SilvermontCPUProvider.CStatePkgData)
                {
                    SilvermontCPUProvider.CStatePkgData pkgData =  (SilvermontCPUProvider.CStatePkgData)data;
                    if (pkgData.stateType != 0)
                    {

                        totalPCTime[pkgData.packageIndex] += pkgData.residencyDelta;

                    }
                    else
                    {
                        vals[pkgData.packageIndex] = (float)100 / pkgData.residencyDelta;
                    }
                }

                if (data instanceof SilvermontCPUProvider.CStateCoreData)
                {
                    SilvermontCPUProvider.CStateCoreData coreData =  (SilvermontCPUProvider.CStateCoreData)data;

                    totalCPUTime[coreData.coreIndex] += coreData.residencyDelta;

                }
            }


            // Second pass: this needs the first pass to be complete, because a core's total
            // includes states that appear later in the list.
            for (iter = m_activeData.iterator(); iter.hasNext();) {
                IData data = iter.next();

                if (data instanceof SilvermontCPUProvider.CStatePkgData)
                {
                    SilvermontCPUProvider.CStatePkgData pkgData =  (SilvermontCPUProvider.CStatePkgData)data;

                    pkgData.computeResidency(currentTime, totalPCTime[pkgData.packageIndex], vals[pkgData.packageIndex]);

                }

                if (data instanceof SilvermontCPUProvider.CStateCoreData)
                {
                    SilvermontCPUProvider.CStateCoreData coreData =  (SilvermontCPUProvider.CStateCoreData)data;

                    // 100 divided by the sum of this core's state deltas.
                    float percentage =(float)100 / totalCPUTime[coreData.coreIndex];

                    coreData.updateResidency(currentTime, percentage);
                }
            }
        }
        else
        {
            // When not collecting, items are updated one by one and the C-state items get no
            // percentage.
            Iterator<IData> iter;
            for (iter = m_activeData.iterator(); iter.hasNext();) {
                IData data = iter.next();

                data.update(currentTime);
            }
        }

        reset = false;

    }

}
