/*
 * Publishes battery and charger readings as data items from the MPM source. initialize creates the
 * shared BatteryInfo once. It then builds one instance of each nested item, and each item runs its
 * own check to decide whether it adds itself to the provider's possible data. Each item refreshes
 * its value in update only when its timer expires. It reads batteryData, or, for level and
 * fallback voltage, the sticky battery-changed broadcast through the context saved in start. The
 * charging flag is seeded in start and then kept current by BatteryChangeReceiver until stop; it
 * sets the sign of derived current and whether power and energy are counted.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;

import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.BatteryInfo;
import com.intel.util.ErrorLogger;

public final class BatteryProvider extends BaseDataProviderImpl {
	/**
	 * Static, so one BatteryInfo is shared by every provider instance; initialize creates it on
	 * first use, and the items below read it without null checks.
	 */
	static BatteryInfo batteryData;
	Context context;
	/**
	 * Last values copied in by the ChargerStatus and ChargerType updates; they read "Unknown"
	 * until the first timer expiry.
	 */
	String chargerStatus = "Unknown";
	String chargerType = "Unknown";
	/**
	 * Read by BatteryCurrent, BatteryPower and BatteryEnergy; true when the status is charging or
	 * full.
	 */
	boolean charging = false;
	BatteryChangeReceiver receiver;
	
	// Tracks whether the device is charging from battery change broadcasts
	final class BatteryChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A missing status extra defaults to 0, which matches neither charging nor full,
				// so charging becomes false.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
					if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
						charging = true;
					} else {
						charging = false;
					}
				}
			} catch (Exception e) {
				ErrorLogger.logException("BatteryProvider", e);
			}
		}
	}
	
	public class ChargerStatus extends IInfoData {
		ChargerStatus() {
			setName("Charger Status");
			setStaticID("ChargerStatus");
			setCategory("Energy");
			setSampleRate(10000);
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// Offered only when BatteryInfo reports a status other than "Unknown"; getString
			// returns the provider-wide field, so every instance shows the same value.
			if(!batteryData.getChargerStatus().equals("Unknown"))
				provider.addPossibleData(this);
		}
		
		@Override
		public String getString() {
			return chargerStatus;
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				chargerStatus = batteryData.getChargerStatus();
			}
		}
	}
	
	public class ChargerType extends IInfoData {
		ChargerType() {
			setName("Charger Type");
			setStaticID("ChargerType");
			setCategory("Energy");
			setSampleRate(10000);
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			if(!batteryData.getChargerType().equals("Unknown"))
				provider.addPossibleData(this);
		}
		
		@Override
		public String getString() {
			return chargerType;
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				chargerType = batteryData.getChargerType();
			}
		}
	}
	
	public class ChargerCurrent extends IMetricData {
		ChargerCurrent() {
			setName("Charger Current");
			setStaticID("ChargerCurrent");
			setDecimals(0);
			setUnits("mA");
			setCategory("Energy");
			setColor(Color.rgb(128, 0, 255));
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// Registered only when the charger current differs from -1000000, the same value the
			// other items compare against before registering.
			if(batteryData.getChargerCurrent()!=-1000000)
				provider.addPossibleData(this);
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				m_val = batteryData.getChargerCurrent();
				onUpdateCompleted(time);
			}
		}
	}

	public class BatteryPercentage extends IMetricData {
		BatteryPercentage() {
			setName("State of Charge");
			setStaticID("StateOfCharge");
			setDecimals(0);
			setUnits("%");
			setCategory("Energy");
			setColor(Color.rgb(0, 128, 128));
			setGraphable(true);
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// Registered unconditionally, since the value comes from the platform broadcast rather
			// than BatteryInfo.
			provider.addPossibleData(this);
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				// Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
				// without subscribing, so this is a one-off read; it needs context, which is set
				// only in start.
				Intent i = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				m_val = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// With a scale of 100 the level already is a percentage and is published as is.
				if(scale == 100) {
					onUpdateCompleted(time);
					return;
				}
				// Otherwise the level is scaled to percent, e.g. level 50 with scale 200 gives
				// 100*50/200 = 25; a missing level (-1) or scale is left unscaled.
				if (m_val >= 0 && scale > 0) {
					m_val = (100 * m_val) / (float)scale;
				}
					
				onUpdateCompleted(time);
			}
		}
	}
	
	public class BatteryVoltage extends IMetricData {
		boolean hasVoltageReading = false;

		BatteryVoltage() {
			setName("Battery Voltage");
			setStaticID("BatteryVoltage");
			setDecimals(2);
			setUnits("V");
			setCategory("Energy");
			setColor(Color.rgb(255, 128, 32));
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// The item is always registered; this check only chooses the source, BatteryInfo when
			// it has a reading, else the broadcast.
			if(batteryData.getVoltage()!=-1000000)
				hasVoltageReading = true;
			provider.addPossibleData(this);
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				if(hasVoltageReading)
					m_val = batteryData.getVoltage();
				else {
					Intent i = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
					// The raw extra is divided by 1000, e.g. 3850 gives 3.85; a missing extra (0)
					// leaves m_val at its previous value.
					int voltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

					if (voltage != 0)
						m_val  = (float)voltage / 1000;
				}
				onUpdateCompleted(time);
			}
		}
	}
	
	public class BatteryCurrent extends IMetricData {
		private boolean hasCurrentReading = false;

		BatteryCurrent() {
			setName("Battery Current");
			setStaticID("BatteryCurrent");
			setDecimals(2);
			setUnits("mA");
			setCategory("Energy");
			setColor(Color.rgb(128, 0, 255));
			// When BatteryInfo has a power reading, update derives current from power divided by
			// voltage instead of reading it directly.
			if(batteryData.getPower()!=-1000000)
				hasCurrentReading = true;				
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// Offered if either a direct current reading or the power-based derivation is
			// available.
			if(batteryData.getCurrent()!=-1000000 || hasCurrentReading)
				provider.addPossibleData(this);
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				// Derived path: power / voltage, negated while charging, e.g. 1925 / 3.85 = 500
				// when discharging and -500 when charging; the direct path negates BatteryInfo's
				// current.
				if(hasCurrentReading)
					m_val = (charging ? -batteryData.getPower() : batteryData.getPower()) / batteryData.getVoltage();
				else
					m_val = batteryData.getCurrent()*-1;
				
				onUpdateCompleted(time);
			}
		}
	}
	
	public class BatteryPower extends IMetricData {
		/**
		 * Private helper instances, never registered with the provider; update drives them
		 * directly so their values are fresh for this calculation.
		 */
		BatteryVoltage voltageMetric = new BatteryVoltage();
		BatteryCurrent currentMetric = new BatteryCurrent();
		private boolean hasPowerReading = false;

		
		BatteryPower() {
			setName("Battery Power");
			setStaticID("BatteryPower");
			setDecimals(2);
			setUnits("mW");
			setCategory("Power");
			setColor(Color.rgb(255, 0, 255));
			if(batteryData.getPower()!=-1000000)
				hasPowerReading = true;
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// Offered when power is read directly or can be formed from both current and voltage.
			if((batteryData.getCurrent()!=-1000000 && batteryData.getVoltage()!=-1000000) || hasPowerReading)
				provider.addPossibleData(this);
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				// Current is updated first because its sign decides the branch below.
				currentMetric.update(time);
				// Power is reported only while discharging: when charging or when the computed
				// current is negative, m_val is 0. Otherwise, e.g., 3.85 V times 500 mA gives 1925
				// mW.
				if(!charging && !(currentMetric.getValue() < 0)) {
					if(hasPowerReading)
						m_val = batteryData.getPower();
					else {
						voltageMetric.update(time);
						m_val = voltageMetric.getValue() * currentMetric.getValue();
					}
				} else {
					m_val = 0;
				}
				onUpdateCompleted(time);
			}
		}
	}
	
	public class BatteryEnergy extends IMetricData {
		BatteryVoltage voltageMetric = new BatteryVoltage();
		BatteryCurrent currentMetric = new BatteryCurrent();
		private boolean hasEnergyReading = false;
		/**
		 * Power of the latest sample; m_val holds the running total.
		 */
		protected float instantPower = 0;
		
		BatteryEnergy() {
			setName("Battery Energy Used");
			setStaticID("BatteryEnergy");
			setDecimals(2);
			setUnits("mWh");
			setCategory("Energy");
			setColor(Color.rgb(255, 51, 102));
			hasEnergyReading = batteryData.getPower()!=-1000000;
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			if((batteryData.getCurrent()!=-1000000 && batteryData.getVoltage()!=-1000000) || hasEnergyReading)
				provider.addPossibleData(this);
		}
		
		/**
		 * Marks the value as cumulative, since m_val is a sum over samples rather than a point
		 * reading.
		 */
		@Override
		public boolean isInstantaneous () { return false; }
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				currentMetric.update(time);
				// Same rule as BatteryPower: nothing accumulates while charging or while current
				// is negative.
				if(!charging && !(currentMetric.getValue() < 0)) {
					if(hasEnergyReading)
						instantPower = batteryData.getPower();
					else {
						voltageMetric.update(time);
						instantPower = voltageMetric.getValue() * currentMetric.getValue();
					}
				} else {
					instantPower = 0;
				}
				
				// power (mW) * sampleRate (ms) * (1 h)/(3,600,000 ms) = energy (mWh)
				m_val += instantPower * ((float)getSampleRate() * (1f/3600000f));
				onUpdateCompleted(time);
			}
		}
	}
	
	public class BatteryRemainingCapacity extends IMetricData {
		BatteryRemainingCapacity() {
			setName("Remaining Actual Capacity");
			setShortName("Battery Capacity");
			setStaticID("RemainingActualCapacity");
			setDecimals(0);
			setUnits("mAh");
			setCategory("Energy");
			setGraphable(false);
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// Offered only when BatteryInfo's remaining capacity differs from -1000000.
			if(batteryData.getRemainingCapacity()!=-1000000)
				provider.addPossibleData(this);
		}
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				m_val = batteryData.getRemainingCapacity();
				
				onUpdateCompleted(time);
			}
		}
	}

	public class BatteryTimeRemaining extends IMetricData {
		
		BatteryTimeRemaining() {
			setName("Remaining Operating Time");
			setShortName("Battery Time");
			setStaticID("RemainingOperatingTime");
			setDecimals(0);
			setUnits("min");
			setCategory("Energy");
			setGraphable(false);
		}
		
		final void registerIfSupported(BatteryProvider provider) {
			setSource("MPM");
			// Offered only when BatteryInfo's remaining time differs from -1000000.
			if(batteryData.getRemainingTime()!=-1000000)
				provider.addPossibleData(this);
		}
		
		@Override
		public void update(long time) {
			if (isTimerExpired(time)) {
				m_val = batteryData.getRemainingTime();
				
				onUpdateCompleted(time);
			}
		}
	}

	@Override
	public final boolean initialize(Context context) {
		// batteryData must exist before any item is constructed, because the BatteryCurrent,
		// BatteryPower and BatteryEnergy constructors, and the helper fields of the latter two,
		// read it.
		if(batteryData == null)
			batteryData = new BatteryInfo();
		
		// Each item is created and checked in turn; items that fail their check are dropped, and
		// initialize still returns true.
		new ChargerStatus().registerIfSupported(this);
		new ChargerType().registerIfSupported(this);
		new ChargerCurrent().registerIfSupported(this);
		new BatteryPower().registerIfSupported(this);
		new BatteryEnergy().registerIfSupported(this);
		new BatteryVoltage().registerIfSupported(this);
		new BatteryCurrent().registerIfSupported(this);
		new BatteryPercentage().registerIfSupported(this);
		new BatteryRemainingCapacity().registerIfSupported(this);
		new BatteryTimeRemaining().registerIfSupported(this);
		setSource("MPM");
		return true;
	}
	
	@Override
	public final boolean start(Context context, long sampleRate) {	
		// Reads the sticky battery broadcast once, so charging is correct before the first change
		// broadcast arrives.
		Intent i = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(i.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)){
			int status = i.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
				charging = true;
			}
		}
			
		super.start(context, sampleRate);
		// Saved for the items' one-off broadcast reads and for unregistering in stop.
		this.context = context;
		receiver = new BatteryChangeReceiver();
		// From here on, charging is kept current by BatteryChangeReceiver, until stop.
		this.context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return true;
	}

	@Override
	public final void stop() {
		super.stop();
		// The null check lets stop run before start, or a second time, without unregistering
		// twice; clearing receiver makes a later stop do nothing.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
