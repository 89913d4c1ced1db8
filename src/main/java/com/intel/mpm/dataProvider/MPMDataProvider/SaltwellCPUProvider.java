/*
 * Samples per-core effective frequency and C-state residency from model-specific registers through
 * /dev/msrN files when /dev/msr0 can be opened, and otherwise falls back to the sysfs idle and
 * frequency items; both paths add the S3 items. The constructor probes MSR access, loads the
 * native library once per process to set up fixed counters, and builds header items whose
 * associated metrics each open their own MSR file. While C-state collection is active, update runs
 * two passes: first every metric reads its counters, then package residencies and core C0
 * percentages are computed from per-package sums and divisors gathered in the first pass.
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

public class SaltwellCPUProvider extends SysFSCPUProvider {
	/**
	 * These flags are static, so the library load and fixed-counter setup happen at most once per
	 * process however many providers are built.
	 */
	static boolean	nativeLoaded = false;
	static boolean	fixedCounterReady = false;
	/**
	 * Register addresses passed to MsrReader.readMsrs; PStateData treats result element 0 as APERF
	 * and element 1 as MPERF.
	 */
	static long[]	msrRegisters = new long[2];
	boolean			msrAccessible = false;
	/**
	 * Set by CStateHeader.setActive(true); it selects the two-pass C-state branch in update.
	 */
	boolean			cStateActive = false;
	int				cpuCount = 0;
	int				coreCount = 0;
	int				coreMask = 0;
	/**
	 * Used by CStateHeader to split cores into packages; packageCount stays 0 until a CStateHeader
	 * is constructed.
	 */
	int				coresPerPackage = 2;
	int				packageCount = 0;
	/**
	 * timeUnit holds DeviceInfo.getCpuFrequency(), and cycleScale is its reciprocal, used to scale
	 * cycle counts; a zero frequency would make cycleScale infinite.
	 */
	double			timeUnit = 0.0;
	float			cycleScale = 0.0f;
	
	public SaltwellCPUProvider() {
		super();
		timeUnit = DeviceInfo.getCpuFrequency();
		cycleScale = (float)(1.0 / timeUnit);
		
		//	APERF and MPERF
		msrRegisters[0] = 232L;
		msrRegisters[1] = 231L;
		
		cpuCount = Runtime.getRuntime().availableProcessors();
		// This assumes two logical CPUs per core: 4 CPUs give coreCount 2, and an odd count rounds
		// down, so 3 gives 1.
		coreCount = Runtime.getRuntime().availableProcessors() / 2;
		//	One bit for every even-numbered CPU
		for ( int i = 0; i < cpuCount; ++i )
			if ( (i & 0x01) == 0 )
				coreMask |= (1 << i);
		
		// The order matters because the branch below reads msrAccessible, while loadNativeLibrary
		// reads coreMask and cpuCount and sets fixedCounterReady.
		checkMsrAccess();
		loadNativeLibrary();
		// Both headers are built only when the MSRs are readable; constructing CStateHeader also
		// sets packageCount, which update needs.
		if ( msrAccessible ) {
			CStateHeader cStates = new CStateHeader();
			PStateHeader pStates = new PStateHeader();
			
			//	C-state residency needs the fixed counters set up by the native library
			if ( !fixedCounterReady ) {
				// The C-state item is still offered, but starts disabled.
				cStates.setEnabled(false);
			}
			
			addPossibleData(cStates);
			addPossibleData(pStates);
		}
		else {
			// In the sysfs fallback, each item is added only if it found states or frequencies.
			SysFSCPUIdle idle = new SysFSCPUIdle();
			if ( idle.hasIdleStates() )
				addPossibleData(idle);
			SysFSCPUFrequency freq = new SysFSCPUFrequency();
			if ( freq.hasFrequencies() )
				addPossibleData(freq);
		}
		
		addPossibleData(new S3Count());
		addPossibleData(new S3Percentage());
		setSource("MPM");
	}
	
	//	Verifies that the MSR files exist and are accessible (for reading)
	private boolean checkMsrAccess() {
        RandomAccessFile msr = null;
        try {
        	// Opening the file is enough to test readability; nothing is read from it.
        	msr = new RandomAccessFile("/dev/msr0", "r");
    		msrAccessible = true;
        }
        catch ( IOException e ) {
        	msrAccessible = false;
        }
        finally {
        	try {
        		if ( msr != null )
        			msr.close();
        	}
        	catch ( IOException e ) {
        		ErrorLogger.logException("MPMDataProvider.SaltwellCPUProvider", e);
        	}
        }
		
		// The result is also stored in msrAccessible, which the constructor checks.
		return msrAccessible;
	}
	
	private boolean loadNativeLibrary() {
		// Once the library has loaded, later providers reuse the first outcome of
		// fixedCounterReady; after a failed load, the next construction tries again.
		if ( nativeLoaded == false ) {
	        try {
	        	System.loadLibrary("MPMNativeLib");
				nativeLoaded = true;
				// Only a zero return marks the fixed counters ready; any other value leaves
				// C-state residency disabled.
				if ( setFixedCounter(coreMask, cpuCount, true) == 0 )
					fixedCounterReady = true;
	        }
	        catch ( UnsatisfiedLinkError e ) {
	        	nativeLoaded = false;
	        	ErrorLogger.logException("MPMDataProvider.SaltwellCPUProvider", e);
	        }
		}
		
		return fixedCounterReady;
	}
	
	/**
	 * Implemented in MPMNativeLib; calling it before the library loads raises
	 * UnsatisfiedLinkError, which loadNativeLibrary catches.
	 */
	static native int setFixedCounter(int affinity, int count, boolean reset);

	@Override
	public void update(long sampleTime) {
		// A gap longer than maxSampleInterval sets sampleOverrun, so the metrics in this pass
		// substitute fixed values; the flag is cleared at the end of update.
		if ( (sampleTime - lastSampleTime) > maxSampleInterval )
			sampleOverrun = true;
		lastSampleTime = sampleTime;
		
		if ( cStateActive == true ) {
			// Both arrays are indexed by packageId and sized by packageCount.
			long residencyCount[] = new long[packageCount];
			float cycleDivisor[] = new float[packageCount];
			IData data = null;
			CStatePkgData c0State = null, cState = null;
			CState0CoreData core0State = null;
			
			//	Collect updates and tally the C0 divisor and the residency
			//	sum of the other states for each package.
			for ( Iterator<IData> it = m_activeData.iterator(); it.hasNext(); ) {
				data = it.next();
				data.update(sampleTime);
				if ( data instanceof CStatePkgData ) {
					c0State = (CStatePkgData) data;
					// Non-C0 deltas are summed per package, and the C0 delta becomes the divisor
					// 100/delta, so multiplying by it yields a percentage; for example, a C0 delta
					// of 2000 gives 0.05.
					if ( c0State.cState != 0 ) {
						residencyCount[c0State.packageId] += c0State.delta;
					}
					else {
						cycleDivisor[c0State.packageId] = 100.0f / c0State.delta;
					}
				}
			}
			
			//	Update all C-State values for the package
			for ( Iterator<IData> it = m_activeData.iterator(); it.hasNext(); ) {
				data = it.next();
				if ( data instanceof CStatePkgData ) {
					cState = (CStatePkgData) data;
					cState.updateResidency(sampleTime, residencyCount[cState.packageId], cycleDivisor[cState.packageId]);
				}
				
				if ( data instanceof CState0CoreData ) {
					core0State = (CState0CoreData) data;
					core0State.updatePercentage(sampleTime, cycleDivisor[core0State.packageId]);
				}
			}
		}
		else {
			// Without C-state collection, each item simply updates itself.
			for ( Iterator<IData> it = m_activeData.iterator(); it.hasNext(); ) {
				it.next().update(sampleTime);
			}
		}
		// Cleared here so an overrun affects only the pass in which it was detected.
		sampleOverrun = false;
	}
	
	public class PStateHeader extends IData {
		
		PStateHeader() {
			super();
			setName("CPU Frequency");
			setCategory("Power");
			
			// One P-state metric per core, read from the even-numbered CPU's MSR file; cores whose
			// file fails to open are left out.
			for ( int i = 0; i < coreCount; ++i ) {
				PStateData pStateData = new PStateData(i);
				if ( pStateData.openMsr("/dev/msr" + Integer.toString(i * 2)) == true )
					addAssociatedData(pStateData);
			}
		}

		@Override
		public void setSampleRate(long rate) {
			super.setSampleRate(rate);
			// Pushes the rate to the children, and skips the header itself in case the iterator
			// yields it, which would recurse.
			for ( Iterator<IData> it = getAssociatedData(); it.hasNext(); ) {
				IData data = it.next();
				if ( data != this )
					data.setSampleRate(rate);
			}
		}

		@Override
		public void update(long sampleTime) {
		}
		
	}
	
	public class PStateData extends IMetricData {
		RandomAccessFile	msrFile = null;
		long				lastAperf = 0;
		long				lastMperf = 0;
		
		PStateData(int coreId) {
			super();
			final String coreIdStr = Integer.toString(coreId);
			setName("Eff. Frequency (Core " + coreIdStr + ")");
			setShortName("Eff. Freq (Core " + coreIdStr + ")");
			setStaticID("FreqCore" + coreIdStr);
			setCategory("Power");
			setUnits("MHz");
		}
		
		final boolean openMsr(String msrPath) {
			try {
				msrFile = new RandomAccessFile(msrPath, "r");
			}
			catch (IOException e) {
				return false;
			}
			return true;
		}
		
		@Override
		public int getColor() {
			// Only cores 0 and 1 get fixed blue-toned colors; every other name returns -1.
			int c = -1, r = 0x00, g = 0x00, b = 0xFF;
			if ( m_name.contains("Core 0") ) {
				r = 0x42;
				g = 0x81;
			}
			else if ( m_name.contains("Core 1") ) {
				r = 0x05;
				g = 0xd5;
			}
			else {
				return c;
			}
			
			return Color.rgb(r, g, b);
		}

		@Override
		public void start(long sampleTime) {
			super.start(sampleTime);

			//	Initialize data structure
			long[] data = MsrReader.readMsrs(msrFile, msrRegisters);
			// Takes a baseline so that the first update measures deltas over its first interval.
			lastAperf = data[0];
			lastMperf = data[1];
		}

		@Override
		public void update(long sampleTime) {
			if ( isTimerExpired(sampleTime) ) {
				long[] result;
				long deltaAperf = 0, deltaMperf = 0;
				long thisAperf = 0, thisMperf = 0;
				
				result = MsrReader.readMsrs(msrFile, msrRegisters);
				thisAperf = result[0];
				thisMperf = result[1];
				deltaAperf = thisAperf - lastAperf;
				deltaMperf = thisMperf - lastMperf;
				// Effective frequency is timeUnit × ΔAPERF / ΔMPERF, so timeUnit 1600, ΔA 600 and
				// ΔM 800 give 1200; a ΔM of zero yields an infinite or NaN float.
				m_val = (float) timeUnit * deltaAperf / deltaMperf;
				lastMperf = thisMperf;
				lastAperf = thisAperf;

				boolean overrun = sampleOverrun;
				onUpdateCompleted(sampleTime);
			}
		}
		
	}
	
	public class CStateHeader extends IData {
		
		CStateHeader() {
			super();
			setName("C-State Residency");
			setCategory("Power");
			
			// This is a ceiling division: coreCount 2 gives 1 package and 3 gives 2, while 0 gives
			// 1 because Java truncates -1/2 to 0.
			packageCount = (coreCount - 1) / coresPerPackage + 1;
			for ( int pkgIter = 0, coreIter = 0; pkgIter < packageCount; ++pkgIter ) {
				// pkgCore keeps the package's first core index, and the package counters are read
				// through /dev/msr<pkgCore>.
				int pkgCore = coreIter;
				for ( ; coreIter < coresPerPackage; ++coreIter ) {
					CState0CoreData core0State = new CState0CoreData(coreIter, pkgIter);
					if ( core0State.openMsr("/dev/msr" + Integer.toString(coreIter * 2)) )
						addAssociatedData(core0State);
				}
				
				// C0, C2, C4 and C6 each read their own register offset, and any metric whose file
				// fails to open is left out.
				CStatePkgData cState = new CStatePkgData(pkgIter, 0);
				if ( cState.openMsr("/dev/msr" + Integer.toString(pkgCore), 16L) )
					addAssociatedData(cState);
				cState = new CStatePkgData(pkgIter, 2);
				if ( cState.openMsr("/dev/msr" + Integer.toString(pkgCore), 1016L) )
					addAssociatedData(cState);
				cState = new CStatePkgData(pkgIter, 4);
				if ( cState.openMsr("/dev/msr" + Integer.toString(pkgCore), 1017L) )
					addAssociatedData(cState);
				cState = new CStatePkgData(pkgIter, 6);
				if ( cState.openMsr("/dev/msr" + Integer.toString(pkgCore), 1018L) )
					addAssociatedData(cState);
			}
		}

		@Override
		public void update(long sampleTime) {
		}
		
		@Override
		public Iterator<IData> setActive(boolean active) {
			// Once set, cStateActive stays true; a later inactive call only clears m_collect.
			m_collect = active;
			
			//	Set a flag that collection of c-state data is active.
			if ( m_collect == true )
				cStateActive = m_collect;
			
			return getAssociatedData();
		}

		@Override
		public void setSampleRate(long rate) {
			super.setSampleRate(rate);
			for ( Iterator<IData> it = getAssociatedData(); it.hasNext(); ) {
				IData data = it.next();
				if ( data != this )
					data.setSampleRate(rate);
			}
		}
		
	}
	
	public class CStatePkgData extends IMetricData {
		int				packageId = 0, cState = 0;
		long			msrOffset = 0;
		long			lastCounter = 0, delta = 0;
		RandomAccessFile msrFile = null;
		
		CStatePkgData(int packageId, int cState) {
			super();
			
			if ( cState == 0 ) {
				setName("C0/C1 Residency (Package " + Integer.toString(packageId) + ")");
				setShortName("C0/C1 Res (Pkg " + Integer.toString(packageId) + ")");
				setStaticID("C0/C1Package" + Integer.toString(packageId));
			}
			else {
				setName("C" + Integer.toString(cState) + " Residency (Package " + Integer.toString(packageId) + ")");
				setShortName("C" + Integer.toString(cState) + " Res (Pkg " + Integer.toString(packageId) + ")");
				setStaticID("C" + Integer.toString(cState) + "Package" + Integer.toString(packageId));
			}
			
			setCategory("Power");
			setUnits("%");
			setGraphable(false);
			setDecimals(2);
			this.packageId = packageId;
			this.cState = cState;
		}
		
		final void updateResidency(long sampleTime, long global, float divisor) {
			if ( isTimerExpired(sampleTime) ) {
				if ( sampleOverrun == false ) {
					// C0 uses (delta − sum of the other states) × 100/delta, so delta 2000 and sum
					// 500 give 75%; the other states use delta × divisor, so a C6 delta of 1000
					// gives 50%.
					m_val = (cState != 0 ? (float) delta : delta - global) * divisor;
				}
				
				onUpdateCompleted(sampleTime);
			}
		}
		
		final boolean openMsr(String msrPath, long msrOffset) {
			try {
				this.msrOffset = msrOffset;
				msrFile = new RandomAccessFile(msrPath, "r");
				// Also reads the first counter as a baseline; a failure to open returns false, and
				// the caller then skips the metric.
				lastCounter = MsrReader.readMsr(msrFile, this.msrOffset);
			}
			catch (IOException e) {
				return false;
			}
			
			return true;
		}
		
		@Override
		public void start(long sampleTime) {
			super.start(sampleTime);
			
			//	Initialize data structure
			lastCounter = MsrReader.readMsr(msrFile, msrOffset);
		}
		
		@Override
		public void update(long sampleTime) {
			if ( isTimerExpired(sampleTime) ) {
				long count = MsrReader.readMsr(msrFile, msrOffset);
				delta = count - lastCounter;
				lastCounter = count;
				
				// The C0 delta is scaled by cycleScale before update uses it as the base for the
				// package divisor.
				if ( cState == 0 )
					delta = (long)(delta * cycleScale);
				if ( sampleOverrun ) {
					// On an overrun, C6 reports 100% and every other state reports 0.
					m_val = cState == 6 ? 100.0f : 0.0f;
					return;
				}
			}
		}
		
	}
	
	public class CState0CoreData extends IMetricData {
		RandomAccessFile msrFile = null;
		long msr_APERF = 0, msr_MPERF = 0;
		int coreId = 0, packageId = 0, coreIndex = 0;
		long lastCounter = 0, currentCounter = 0;
		MsrReader.ReadBuffer counterReader = null;
		
		CState0CoreData(int coreId, int packageId) {
			super();
			setName("C" + Integer.toString(0) + " Residency (Core " + Integer.toString(coreId) + ")");
			setShortName("C" + Integer.toString(0) + " Res (Core " + Integer.toString(coreId) + ")");
			setStaticID("C" + Integer.toString(0) + "Core" + Integer.toString(coreId));
			setCategory("Power");
			setUnits("%");
			setGraphable(false);
			setDecimals(2);
			this.coreId = coreId;
			this.packageId = packageId;
		}
		
		final void updatePercentage(long sampleTime, float divisor) {
			if ( isTimerExpired(sampleTime) ) {
				if ( sampleOverrun == false ) {
					// Core C0 percentage is the counter delta × cycleScale × the package divisor;
					// anything above 100 is logged and set to 100.1.
					m_val = (currentCounter - lastCounter) * cycleScale * divisor;
					if ( m_val > 100.0f ) {
						ErrorLogger.logWarning("MPMDataProvider.SaltwellCPUProvider", "C0 Percentage > 100");
						m_val = 100.1f;
					}
				}
				else {
					m_val = 0.0f;
				}
				
				onUpdateCompleted(sampleTime);
				
				// The baseline advances only after the value is computed; currentCounter itself
				// comes from update.
				lastCounter = currentCounter;
			}
		}
		
		final boolean openMsr(String msrPath) {
			try {
				msrFile = new RandomAccessFile(msrPath, "r");
				// The reader buffer is created once and reused by every buffered read of this
				// core.
				counterReader = MsrReader.createBuffer(40);
			}
			catch (IOException e) {
				return false;
			}
			return true;
		}
		
		@Override
		public void start(long sampleTime) {
			super.start(sampleTime);
			// Both start and stop rebase lastCounter on the current reading, so the first
			// percentage after a restart does not span the stopped period.
			lastCounter = MsrReader.readMsrBuffered(msrFile, 779L, counterReader);
		}
		
		@Override
		public void stop() {
			lastCounter = MsrReader.readMsrBuffered(msrFile, 779L, counterReader);
		}
		
		@Override
		public void update(long sampleTime) {
			if ( isTimerExpired(sampleTime) ) {
				// Only stores the reading; the percentage is computed later in updatePercentage,
				// once the package divisor is known.
				currentCounter = MsrReader.readMsrBuffered(msrFile, 779L, counterReader);
			}
		}
		
	}
	
}
