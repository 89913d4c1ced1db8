/*
 * Reports the Bluetooth adapter's power state and whether any device is connected, and emits
 * events for state, ACL connection and bond changes. initialize offers a single
 * BluetoothInformation item, with two info children, only when both Bluetooth permissions are
 * granted. Its start seeds the shared state strings and connected-device count from the adapter.
 * It then writes one bond event per bonded device to the "events" buffer chosen in setBuffers.
 * Finally it registers a receiver whose callbacks update the same state and send each event
 * through the async buffer; stop unregisters it.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.intel.mpm.dataProvider.dataTypes.IAsyncBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IEventData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.DeviceInfo;
import com.intel.util.ErrorLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothProvider extends BaseDataProviderImpl {
	/**
	 * Chosen by setBuffers; start writes bonded-device events here, so it needs to be set before
	 * start runs.
	 */
	IBufferedData eventBuffer = null;
	String bluetoothState = "Unknown";
	String connectionState = "Unknown";
	/**
	 * Count of connected devices, moved up and down by updateConnection; connectionState is
	 * derived from whether it is above zero.
	 */
	AtomicInteger connectedDeviceCount = new AtomicInteger(0);
	
	@Override
	public final void setBuffers(List<IBufferedData> buffers) {
		for (IBufferedData buffer : buffers) {
			// If several buffers are named "events" the last one wins; with none, eventBuffer
			// stays null.
			if (buffer.getName().contentEquals("events"))
				eventBuffer = buffer;
		}
	}

	class BluetoothInformation extends IData {
		BluetoothInformation() {
			setName("Bluetooth State");
			setCategory("Network");
			addAssociatedData(new BTDeviceState());
			addAssociatedData(new BTConnState());
			// Without a default adapter the item is disabled, and start does nothing because its
			// adapter check fails.
			if(BluetoothAdapter.getDefaultAdapter()==null)
				setEnabled(false);
		}
		
		class BTDeviceState extends IInfoData {
			BTDeviceState() {
				setName("Bluetooth Device State");
				setShortName("Bluetooth Device");
				setStaticID("BTDevState");
				setCategory("Network");
			}

			@Override
			public String getString() {
				return bluetoothState;
			}
		}

		class BTConnState extends IInfoData {
			BTConnState() {
				setName("Bluetooth Connection State");
				setShortName("Bluetooth Connection");
				setStaticID("BTConnState");
				setCategory("Network");
			}

			@Override
			public String getString() {
				return connectionState;
			}
		}
		
		/**
		 * Returns a hex MD5 of the name, or of its middle third for names over 6 characters, e.g.
		 * a 9-character name hashes substring(3, 6); null gives "Unknown". If MD5 is unavailable
		 * the exception is logged and an empty string is returned.
		 */
		private static String hashDeviceName(String devName) {
			if(devName == null) 
				return "Unknown";
			int len = devName.length();
			String toHash = null;
			if(len > 6)
				toHash = devName.substring(len/3,(len/3)*2);
			else
				toHash = devName;
			
			StringBuffer hashedName = new StringBuffer();
			try {
				MessageDigest md;
				md = MessageDigest.getInstance("MD5");
				md.update(toHash.getBytes());

	            byte byteData[] = md.digest();
	 
	            for (int i = 0; i < byteData.length; i++) {
	             // Adding 0x100 forces three hex digits, so substring(1) keeps two with any
	             // leading zero, e.g. byte 0x0a gives "10a", then "0a".
	             hashedName.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	            }
			} catch (NoSuchAlgorithmException e) {
				ErrorLogger.logException("BluetoothProvider", e);
			}
			
			return hashedName.toString();
		}

		BroadcastReceiver stateReceiver = null;
		private final class BluetoothStateReceiver extends BroadcastReceiver {
			@Override
			public final void onReceive(Context context, Intent intent) {
				try {
					String intentName = intent.getAction();
					// The event is named after the intent action and timestamped on receipt.
					IEventData.Builder eventBuilder = new IEventData.Builder().setName(intentName)
							.setCategory("Network").setTimestamp(System.currentTimeMillis());
					if(intentName.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
						setBluetoothState(state, eventBuilder);
					} else if(intentName.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						updateConnection(device, BluetoothProfile.STATE_CONNECTED, eventBuilder);
					} else if(intentName.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						updateConnection(device, BluetoothProfile.STATE_DISCONNECTED, eventBuilder);
					} else if(intentName.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
						int bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						addBondState(device, bond_state, eventBuilder);
					} else {
						ErrorLogger.logMessage("BluetoothProvider", "Unexpected bluetooth intent");
						// Unrecognized actions are logged and no event is sent.
						return;
					}
			
					// Receiver events go through the async buffer followed by sendEvents, unlike
					// the bond events that start writes to eventBuffer.
					IAsyncBufferedData buffer = getAsyncBuffer();
					buffer.write(eventBuilder.build());
					buffer.sendEvents();
				} catch (Exception e) {
					ErrorLogger.logException("BluetoothProvider", e);
				}
			}
		}

		private void setBluetoothState(int btState, IEventData.Builder eventBuilder) {
			String state = "";
			// Unlisted values, including the Integer.MIN_VALUE default for a missing extra, leave
			// the state as an empty string.
			switch(btState) {
			case BluetoothAdapter.STATE_TURNING_ON:
				state = "Turning On";
				break;
			case BluetoothAdapter.STATE_ON:
				state = "On";
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				state = "Turning Off";
				break;
			case BluetoothAdapter.STATE_OFF:
				state = "Off";
				break;
			}
			// start passes a null builder to update state without producing an event.
			if(eventBuilder != null)
				eventBuilder.addParam("State", state);
			bluetoothState = state;
		}
		
		private void updateConnection(BluetoothDevice device, int profileState, IEventData.Builder eventBuilder) {
			String connState = "";
			// Any other profileState changes neither the count nor connState.
			switch(profileState) {
			case BluetoothProfile.STATE_CONNECTED:
				connState = "Connected";
				connectedDeviceCount.addAndGet(1);
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				connState = "Disconnected";
				connectedDeviceCount.addAndGet(-1);
				break;
			}
			
			if(eventBuilder != null) {
				if(device != null)
					eventBuilder.addParam("Device", hashDeviceName(device.getName()));
				eventBuilder.addParam("State", connState);
			}
			
			// Reads Connected while at least one device is counted, so one disconnect out of two
			// still reports Connected.
			if(connectedDeviceCount.get() > 0)
				connectionState = "Connected";
			else
				connectionState = "Disconnected";
		}

		private static void addBondState(BluetoothDevice device, int bond_state, IEventData.Builder eventBuilder) {
			if(eventBuilder != null) {
				// Adds the hashed device name; bond states other than the three listed add no Bond
				// State param.
				eventBuilder.addParam("Device", hashDeviceName(device.getName()));
		
				switch(bond_state) {
				case BluetoothDevice.BOND_BONDED:
					eventBuilder.addParam("Bond State", "paired");
					break;
				case BluetoothDevice.BOND_BONDING:
					eventBuilder.addParam("Bond State", "pairing");
					break;
				case BluetoothDevice.BOND_NONE:
					eventBuilder.addParam("Bond State", "unpaired");
					break;
				}
			}
		}

		@Override
		public void start(long time) {
			// A receiver already present means start ran before; returning avoids a second
			// registration.
			if (stateReceiver != null)
				return;
			
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if(btAdapter != null) {
				int btState = btAdapter.getState();
				setBluetoothState(btState, null);
				// Each of the health, headset and A2DP profiles that reports connected adds one to
				// the count.
				int health = btAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
				if (health == BluetoothProfile.STATE_CONNECTED)
					updateConnection(null, health, null);

				int headset = btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
				if (headset == BluetoothProfile.STATE_CONNECTED)
					updateConnection(null, headset, null);			
			
				int a2dp = btAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
				if (a2dp == BluetoothProfile.STATE_CONNECTED)
					updateConnection(null, a2dp, null);			

				// No devices were connected
				if(connectedDeviceCount.get() == 0) {
					// updateConnection drops the count to -1 here while setting connectionState to
					// Disconnected, so the count is reset to 0 right after.
					updateConnection(null, BluetoothProfile.STATE_DISCONNECTED, null);
					connectedDeviceCount.set(0);
				}
				
				// Each bonded device yields one "paired" event in eventBuffer, so the buffer
				// starts with the current pairings.
				for(BluetoothDevice device : btAdapter.getBondedDevices()) {
					IEventData.Builder bondEventBuilder = new IEventData.Builder().setName(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
							.setCategory("Network").setTimestamp(System.currentTimeMillis());
					addBondState(device, BluetoothDevice.BOND_BONDED, bondEventBuilder);
					eventBuffer.write(bondEventBuilder.build());
				}
			
				stateReceiver = new BluetoothStateReceiver();
				
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				
				// Registered on getContext(); stop unregisters this same receiver.
				getContext().registerReceiver(stateReceiver, filter);
			}
		}
		@Override
		public void stop() {
			if (stateReceiver == null)
				return;
			// An unregister failure is only logged, and stateReceiver is still cleared so that
			// start can register again.
			try {
				getContext().unregisterReceiver(stateReceiver);
			} catch (Exception e) {
				ErrorLogger.logException("BluetoothProvider", e);
			}
			stateReceiver = null;
		}
	}

	@Override
	public final boolean initialize(Context context) {
		// Both permissions are required; otherwise no data is offered and initialize returns
		// false.
		if(	DeviceInfo.hasPermission(context, "android.permission.BLUETOOTH") &&
			DeviceInfo.hasPermission(context, "android.permission.BLUETOOTH_ADMIN")	) {
			addPossibleData(new BluetoothInformation());
			setSource("MPM");
			return true;
		}
		return false;
	}
}
