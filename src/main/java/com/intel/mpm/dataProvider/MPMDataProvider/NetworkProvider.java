/*
 * Collects network, Wi-Fi and mobile-radio status plus data-traffic counters, and exposes them as
 * named info and metric items. Android callbacks write into shared fields of the provider: the
 * nested broadcast receiver handles connectivity and Wi-Fi broadcasts, and the phone listener
 * handles call, service, data-connection and signal changes. The item classes only read those
 * fields when asked for a string or when their update runs. Activating an item group through
 * setActive sets an enable flag, and start reads those flags to choose which broadcasts and
 * listener events to register, so activation must happen before start. update recomputes traffic
 * deltas from TrafficStats against the baselines taken in start and then updates the active items,
 * while stop unregisters the callbacks and resets data.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IEventData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.ErrorLogger;
import com.intel.util.DeviceInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public final class NetworkProvider extends BaseDataProviderImpl {
  private final String CATEGORY = "Network";

  /**
   * Set by setBuffers. While it is null, onServiceStateChanged still updates the state text but
   * writes no events.
   */
  IBufferedData eventBuffer = null;

  // android objects
  ConnectivityManager connectivityManager = null;
  /**
   * Obtained in start only when ACCESS_WIFI_STATE is granted. Every use checks for null, so
   * without it the Wi-Fi fields keep their defaults.
   */
  WifiManager wifiManager = null;
  /**
   * Obtained in start only with READ_PHONE_STATE. While it is null, the phone listener is never
   * registered and networkType is never refreshed.
   */
  TelephonyManager telephonyManager = null;
  /**
   * Created in start together with telephonyManager. The same instance is passed to listen in both
   * start and stop, so stop silences exactly the listener that start registered.
   */
  PhoneStateHandler phoneListener = null;

  // receiver for network and signal state
  BroadcastReceiver receiver = null;

  // which groups of Data elements are being collected
  boolean networkStateEnabled = false;
  /**
   * Set to true by activating any traffic metric or the DataTraffic group. start reads it to take
   * byte-count baselines, and update reads it to compute deltas.
   */
  boolean trafficEnabled = false;
  /**
   * Set by activating WifiSignalStrength. It makes start register for RSSI broadcasts in addition
   * to the state broadcasts.
   */
  boolean wifiSignalEnabled = false;
  /**
   * Set by activating MobileSignalStrength. It adds signal-strength callbacks to the listener
   * flags passed to TelephonyManager in start.
   */
  boolean mobileSignalEnabled = false;

  // network and signal data elements
  String connectionState = "Disconnected";
  String connectionType = "None";
  String ipAddress = "None";
  String wifiState = "Unknown";
  String supplicantState = "Unknown";
  String ssid = "Unknown";
  /**
   * Last link speed from WifiManager, with negative readings stored as 0. The receiver refreshes
   * it on every broadcast it gets, not only on Wi-Fi ones.
   */
  int linkSpeed;
  /**
   * Set once in start, then refreshed on RSSI broadcasts while Wi-Fi is not disabled. It is zeroed
   * when Wi-Fi turns off.
   */
  int rssi = 0;

  // wifi traffic information
  long totalRxBytesStart = 0;
  long totalTxBytesStart = 0;
  /**
   * Wi-Fi bytes are never read directly. update derives them as the total-counter delta minus the
   * mobile-counter delta.
   */
  long wifiRxBytes = 0;
  long wifiTxBytes = 0;

  // Class for SignalStrength reflection to get LTE RSRP
  Class<SignalStrength> signalStrengthClass = null;

  // mobile signal and state data elements
  String operatorName = "Unknown";
  String dataConnectionState = "Unknown";
  String serviceState = "Unknown";
  String networkType = "Unknown";
  /**
   * Holds either the LTE RSRP read through reflection or a value converted from the GSM reading.
   * It is set to 0 when service is lost or the radio powers off.
   */
  int signalStrength = 0;
  /**
   * Copied from ServiceState on each service-state callback and reported as "True" or "False".
   */
  boolean roaming;

  // mobile traffic information
  long mobileRxBytesStart = 0;
  long mobileTxBytesStart = 0;
  long mobileRxBytes = 0;
  long mobileTxBytes = 0;

  // dropped call information
  String callState = "Unknown";
  /**
   * Stops one call from being counted twice. It is set when a drop is recorded and cleared only
   * when the call state returns to idle.
   */
  boolean callDropped = false;
  /**
   * Running total since the provider was created; stop does not touch it. MobileDroppedCalls
   * copies it into its value.
   */
  long droppedCalls = 0;

  /**
   * Receiver for network state changes.
   */
  private final class NetworkReceiver extends BroadcastReceiver {
    /**
     * One receiver instance serves every registered action, so each block tests the action string
     * itself. The Wi-Fi blocks run only when wifiManager is present. Any exception is logged and
     * ends the handling of that broadcast, leaving later fields unchanged.
     */
    @Override
    public void onReceive(final Context arg0, final Intent arg1) {
      try {
        final String arg = arg1.getAction();
        if (connectivityManager != null && arg
            .equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
          // getActiveNetworkInfo is queried again for each check. A null result means there is no
          // active network and is handled the same as a disconnected one.
          if (connectivityManager.getActiveNetworkInfo() != null) {
            if (connectivityManager.getActiveNetworkInfo().isConnected()) {
              connectionState = "Connected";
              switch (connectivityManager.getActiveNetworkInfo().getType()) {
              case ConnectivityManager.TYPE_WIFI:
                connectionType = "Wi-Fi";
                break;
              case ConnectivityManager.TYPE_MOBILE:
                connectionType = "Mobile";
                break;
              default:
                connectionType = "Unknown";
              }
              try {
                final Enumeration<NetworkInterface> enumeration = NetworkInterface
                    .getNetworkInterfaces();
                while (enumeration.hasMoreElements()) {
                  final NetworkInterface network = enumeration.nextElement();
                  final Enumeration<InetAddress> addr = network
                      .getInetAddresses();
                  while (addr.hasMoreElements()) {
                    final InetAddress inetAddress = addr.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                      ipAddress = inetAddress.getHostAddress();
                    }
                  }
                }
              } catch (final SocketException e) {
                ipAddress = "None";
              }
            } else {
              connectionState = "Disconnected";
              connectionType = "None";
              ipAddress = "None";
            }
          } else {
            connectionState = "Disconnected";
            connectionType = "None";
            ipAddress = "None";
          }
        }

        // A negative link-speed reading, such as -1, is stored as 0, so linkSpeed is never
        // negative.
        if (wifiManager != null) {
          // connection speed in Mbps
          linkSpeed = wifiManager.getConnectionInfo().getLinkSpeed() < 0 ? 0
              : wifiManager.getConnectionInfo().getLinkSpeed();

          // Only this broadcast refreshes wifiState. The value comes from WifiManager's current
          // state rather than from the intent extras.
          if (arg.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
              wifiState = "Enabled";
              break;
            case WifiManager.WIFI_STATE_ENABLING:
              wifiState = "Enabling";
              break;
            case WifiManager.WIFI_STATE_DISABLING:
              wifiState = "Disabling";
              break;
            case WifiManager.WIFI_STATE_DISABLED:
              wifiState = "Disabled";
              // reset the signal strength while Wi-Fi is off
              rssi = 0;
              break;
            default:
              wifiState = "Unknown";
            }
          }

          if (arg.equalsIgnoreCase(
              WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            // The supplicant state and the SSID are both read from the current connection info,
            // not from the broadcast's extras.
            final SupplicantState s = wifiManager.getConnectionInfo()
                .getSupplicantState();
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // an unknown SSID is reported as "None"
            if (wifiInfo.getSSID() != null && !wifiInfo.getSSID()
                .equals("<unknown ssid>")) {
              ssid = wifiInfo.getSSID();
            } else {
              ssid = "None";
            }
            // Enum constants are compared by identity. Any state not listed here ends as
            // "Unknown".
            if (s == SupplicantState.ASSOCIATED) {
              supplicantState = "Associated";
            } else if (s == SupplicantState.ASSOCIATING) {
              supplicantState = "Associating";
            } else if (s == SupplicantState.COMPLETED) {
              supplicantState = "Completed";
            } else if (s == SupplicantState.DISCONNECTED) {
              supplicantState = "Disconnected";
            } else if (s == SupplicantState.DORMANT) {
              supplicantState = "Dormant";
            } else if (s == SupplicantState.GROUP_HANDSHAKE) {
              supplicantState = "WPA Group Handshaking";
            } else if (s == SupplicantState.FOUR_WAY_HANDSHAKE) {
              supplicantState = "WPA 4-way Handshaking";
            } else if (s == SupplicantState.INACTIVE) {
              supplicantState = "Inactive";
            } else if (s == SupplicantState.INVALID) {
              supplicantState = "Invalid";
            } else if (s == SupplicantState.SCANNING) {
              supplicantState = "Scanning";
            } else if (s == SupplicantState.UNINITIALIZED) {
              supplicantState = "Uninitialized";
            } else {
              supplicantState = "Unknown";
            }
          }

          // The disabled check keeps the 0 stored when Wi-Fi turned off from being overwritten by
          // a late RSSI broadcast.
          if (arg.equalsIgnoreCase(WifiManager.RSSI_CHANGED_ACTION)
              && !wifiState.equals("Disabled")) {
            rssi = wifiManager.getConnectionInfo().getRssi();
          }
        }

      } catch (final Exception e) {
        ErrorLogger.log("NetworkProvider", e);
      }
    }
  }

  /**
   * Listener for phone and network state.
   */
  private final class PhoneStateHandler extends PhoneStateListener {
    private final String tag;

    public PhoneStateHandler() {
      tag = "PhoneStateListener";
    }

    /**
     * Records the call state so onServiceStateChanged can tell whether a call was active when
     * service was lost. An unlisted state value leaves callState unchanged.
     */
    @Override
    public void onCallStateChanged(final int state, final String incomingNumber) {
      try {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          // Indicates that an incoming call has ended or been rejected or that
          // an outgoing call is finished
          callState = "Idle";
          // Clearing the flag when a call ends lets a drop during the next call be counted.
          callDropped = false;
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          // Indicates that an incoming call has been received and is ringing
          // waiting for the user to answer
          callState = "Ringing";
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          // Indicates an active phone call
          callState = "Off-hook";
          break;
        default:
          break;
        }
      } catch (final Exception e) {
        ErrorLogger.log(tag, e);
      }
    }

    /**
     * Maps the data-connection state to text, then refreshes networkType from TelephonyManager.
     * The networkType parameter is not used and shadows the field, which is why the field is
     * written through NetworkProvider.this.
     */
    @Override
    public void onDataConnectionStateChanged(final int state,
        final int networkType) {
      try {
        super.onDataConnectionStateChanged(state, networkType);
        switch (state) {
        case TelephonyManager.DATA_DISCONNECTED:
          dataConnectionState = "Disconnected";
          break;
        case TelephonyManager.DATA_CONNECTING:
          dataConnectionState = "Connecting";
          break;
        case TelephonyManager.DATA_CONNECTED:
          dataConnectionState = "Connected";
          break;
        case TelephonyManager.DATA_SUSPENDED:
          dataConnectionState = "Suspended";
          break;
        default:
          dataConnectionState = "Unknown";
          break;
        }

        if (telephonyManager != null) {
          // Named constants are matched first. The bare integers 11, 13, 14 and 15 are matched by
          // value and mapped to the strings shown. A value of 0 yields "Unknown", and any other
          // unlisted value yields "None".
          switch (telephonyManager.getNetworkType()) {
          case TelephonyManager.NETWORK_TYPE_CDMA:
            NetworkProvider.this.networkType = "CDMA";
            break;
          case TelephonyManager.NETWORK_TYPE_EDGE:
            NetworkProvider.this.networkType = "EDGE";
            break;
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
            NetworkProvider.this.networkType = "EVDO_A";
            break;
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
            NetworkProvider.this.networkType = "EVDO_B";
            break;
          case TelephonyManager.NETWORK_TYPE_GPRS:
            NetworkProvider.this.networkType = "GPRS";
            break;
          case TelephonyManager.NETWORK_TYPE_HSDPA:
            NetworkProvider.this.networkType = "HSDPA";
            break;
          case TelephonyManager.NETWORK_TYPE_HSPA:
            NetworkProvider.this.networkType = "HSPA";
            break;
          case TelephonyManager.NETWORK_TYPE_HSUPA:
            NetworkProvider.this.networkType = "HSUPA";
            break;
          case TelephonyManager.NETWORK_TYPE_UMTS:
            NetworkProvider.this.networkType = "UMTS";
            break;
          case TelephonyManager.NETWORK_TYPE_1xRTT:
            NetworkProvider.this.networkType = "1xRTT";
            break;
          case 11:
            NetworkProvider.this.networkType = "iDen";
            break;
          case 13:
            NetworkProvider.this.networkType = "LTE";
            break;
          case 14:
            NetworkProvider.this.networkType = "eHRPD";
            break;
          case 15:
            NetworkProvider.this.networkType = "HSPA+";
            break;
          case 0:
            NetworkProvider.this.networkType = "Unknown";
            break;
          default:
            NetworkProvider.this.networkType = "None";
            break;
          }
        }
      } catch (final Exception e) {
        ErrorLogger.log(tag, e);
      }
    }

    /**
     * Here the serviceState parameter shadows the field, so the field is written through
     * NetworkProvider.this. Every event written during one callback shares the timestamp taken
     * just before the switch.
     */
    @Override
    public void onServiceStateChanged(final ServiceState serviceState) {
      try {
        super.onServiceStateChanged(serviceState);

        // A null long operator name is stored as "None".
        operatorName = serviceState.getOperatorAlphaLong() != null
            ? serviceState.getOperatorAlphaLong() : "None";
        roaming = serviceState.getRoaming();
        final long currentTimeMillis = System.currentTimeMillis();

        switch (serviceState.getState()) {
        case ServiceState.STATE_IN_SERVICE:
          NetworkProvider.this.serviceState = "In Service";
          // The in-service and out-of-service events carry the networkType field as their Type
          // parameter. That field holds the type from the latest data-connection callback.
          if (eventBuffer != null) {
            eventBuffer.write(
                new IEventData.Builder().setTimestamp(currentTimeMillis)
                    .setCategory("Network").setName("com.intel.mpm.PHONE_IN_SERVICE")
                    .addParam("Type", networkType)
                    .build());
          }
          break;
        case ServiceState.STATE_EMERGENCY_ONLY:
          NetworkProvider.this.serviceState = "Emergency Only";
          if (eventBuffer != null) {
            eventBuffer.write(
                new IEventData.Builder().setTimestamp(currentTimeMillis)
                    .setCategory("Network").setName("com.intel.mpm.PHONE_EMERGENCY_ONLY")
                    .build());
          }
          break;
        case ServiceState.STATE_OUT_OF_SERVICE:
          NetworkProvider.this.serviceState = "Out of Service";
          // Setting the value to 0 here works together with the early return in
          // onSignalStrengthsChanged. Together they hold the signal at 0 until service comes back.
          signalStrength = 0;
          if (eventBuffer != null) {
            eventBuffer.write(
                new IEventData.Builder().setTimestamp(currentTimeMillis)
                    .setCategory("Network")
                    .setName("com.intel.mpm.PHONE_OUT_OF_SERVICE")
                    .addParam("Type", networkType).build());
          }
          // going out of service during an active call counts as a dropped
          // call
          if (!callDropped && callState
              .equalsIgnoreCase("Off-hook")) {
            if (eventBuffer != null) {
              eventBuffer.write(
                  new IEventData.Builder()
                      .setTimestamp(currentTimeMillis)
                      .setCategory("Network")
                      .setName("com.intel.mpm.PHONE_DROPPED_CALL").build());
            }
            // Example: a call is off-hook and service drops, so the count rises by 1 and the flag
            // is set. If power-off then follows before the call state goes idle, the flag blocks a
            // second count.
            callDropped = true;
            droppedCalls++;
          }
          break;
        case ServiceState.STATE_POWER_OFF:
          NetworkProvider.this.serviceState = "Powered Off";
          if (eventBuffer != null) {
            eventBuffer.write(
                new IEventData.Builder().setTimestamp(currentTimeMillis)
                    .setCategory("Network")
                    .setName("com.intel.mpm.PHONE_POWERED_OFF")
                    .build());
          }
          // powering off during an active call counts as a dropped call
          if (!callDropped && callState
              .equalsIgnoreCase("Off-hook")) {
            if (eventBuffer != null) {
              eventBuffer.write(
                  new IEventData.Builder()
                      .setTimestamp(currentTimeMillis)
                      .setCategory("Network")
                      .setName("com.intel.mpm.PHONE_DROPPED_CALL").build());
            }
            callDropped = true;
            droppedCalls++;
          }
          signalStrength = 0;
          break;
        default:
          // Any other state changes only the text. No event is written and the signal value is
          // left as it was.
          NetworkProvider.this.serviceState = "Unknown";
          break;
        }
      } catch (final Exception e) {
        ErrorLogger.log(tag, e);
      }
    }

    @Override
    public void onSignalStrengthsChanged(
        final SignalStrength signalStrengthValue) {
      try {
        super.onSignalStrengthsChanged(signalStrengthValue);
        // No parameter shadows the field here, so this test reads the text set by the last
        // service-state callback. While that text is out-of-service or powered-off, signal updates
        // are ignored and the zeroed value stays.
        if (serviceState.equals("Out of Service") || serviceState
            .equals("Powered Off")) {
          return;
        }
        // This compares against the text written by onDataConnectionStateChanged, so the LTE
        // branch is taken only after that callback has reported LTE.
        if (networkType.equals("LTE")) {
          // for LTE, read the RSRP through reflection
          if (signalStrengthClass != null) {
            // The method is looked up by name on every callback. If the lookup or the call fails,
            // the error is logged and signalStrength keeps its previous value. If loading the
            // class failed in start, signalStrengthClass is null and nothing changes.
            try {
              final Method lteSignalMethod = signalStrengthClass
                  .getMethod("getLteRsrp");
              signalStrength = (Integer) lteSignalMethod
                  .invoke(signalStrengthValue);
            } catch (final IllegalAccessException e) {
              ErrorLogger.log(tag, e);
            } catch (final IllegalArgumentException e) {
              ErrorLogger.log(tag, e);
            } catch (final InvocationTargetException e) {
              ErrorLogger.log(tag, e);
            } catch (final NoSuchMethodException e) {
              ErrorLogger.log(tag, e);
            }
          }
        } else if (signalStrengthValue.isGsm()) {
          // The GSM reading is converted linearly: 10 gives 10*2-113 = -93, and 31 gives -51. A
          // reading of 99 is stored as 0. Readings that are neither LTE nor GSM leave
          // signalStrength unchanged.
          final int strength = signalStrengthValue.getGsmSignalStrength();
          if (strength == 99) {
            signalStrength = 0;
          } else {
            signalStrength = (strength * 2) - 113;
          }
        }
      } catch (final Exception e) {
        ErrorLogger.log(tag, e);
      }
    }
  }

  /**
   * Connection IP address information.
   */
  class ConnectionIpAddress extends IInfoData {

    ConnectionIpAddress() {
      setName("Connection IP Address");
      setShortName("IP Address");
      setStaticID("ConnectionIPAddress");
      setCategory(CATEGORY);
    }

    /**
     * Returns the live field on every call, so the text reflects the latest connectivity broadcast
     * rather than a snapshot.
     */
    @Override
    public String getString() {
      return ipAddress;
    }
  }

  /**
   * Connection state information.
   */
  class ConnectionState extends IInfoData {

    ConnectionState() {
      setName("Connection State");
      setStaticID("ConnectionState");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return connectionState;
    }
  }

  /**
   * Connection type information.
   */
  class ConnectionType extends IInfoData {

    ConnectionType() {
      setName("Connection Type");
      setStaticID("ConnectionType");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return connectionType;
    }
  }

  /**
   * Mobile connection information.
   */
  class MobileConnectionState extends IInfoData {

    MobileConnectionState() {
      setName("Mobile Connection State");
      setShortName("Mobile Connection");
      setStaticID("MobileConnectionState");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return dataConnectionState;
    }
  }

  /**
   * Mobile dropped call information.
   */
  class MobileDroppedCalls extends IMetricData {

    MobileDroppedCalls() {
      setName("Mobile Dropped Calls");
      setStaticID("MobileDroppedCalls");
      setDecimals(0);
      setCategory(CATEGORY);
      setColor(Color.rgb(6, 133, 74));
      setGraphable(false);
      setInstantaneous(false);
    }

    @Override
    public String getCategory() {
      return CATEGORY;
    }

    @Override
    public void update(final long curTime) {
      // Copies the running dropped-call total only when this item's timer has expired. Between
      // expiries, m_val keeps the last copied total.
      if (isTimerExpired(curTime)) {
        m_val = droppedCalls;
      }
    }
  }

  /**
   * Mobile network type information.
   */
  class MobileNetworkType extends IInfoData {

    MobileNetworkType() {
      setName("Mobile Network Type");
      setStaticID("MobileNetworkType");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return networkType;
    }
  }

  /**
   * Mobile roaming information.
   */
  class MobileIsRoaming extends IInfoData {

    MobileIsRoaming() {
      setName("Mobile Roaming");
      setStaticID("MobileRoaming");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return roaming ? "True" : "False";
    }
  }

  /**
   * Mobile network signal strength information.
   */
  class MobileSignalStrength extends IMetricData {

    MobileSignalStrength() {
      setName("Mobile Signal Strength");
      setStaticID("MobileSignalStrength");
      setUnits("dB");
      setDecimals(0);
      setCategory(CATEGORY);
      setColor(Color.rgb(6, 133, 74));
    }

    @Override
    public void update(final long curTime) {
      // Samples the shared signal value when the timer expires, then marks the update complete for
      // curTime.
      if (isTimerExpired(curTime)) {
        m_val = signalStrength;
        onUpdateCompleted(curTime);
      }
    }

    /**
     * Activating sets mobileSignalEnabled for start to read. Passing false clears only m_collect
     * and leaves the flag set.
     */
    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        mobileSignalEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Mobile operator name information.
   */
  class MobileOperatorName extends IInfoData {

    MobileOperatorName() {
      setName("Mobile Operator Name");
      setShortName("Mobile Operator");
      setStaticID("MobileOperatorName");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return operatorName;
    }
  }

  /**
   * Mobile service state information.
   */
  class MobileServiceState extends IInfoData {

    MobileServiceState() {
      setName("Mobile Service State");
      setShortName("Mobile Service");
      setStaticID("MobileServiceState");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return serviceState;
    }
  }

  /**
   * Mobile traffic receive information.
   */
  class MobileRxTraffic extends IMetricData {

    MobileRxTraffic() {
      setName("Mobile Received Data");
      setStaticID("MobileReceivedData");
      setUnits("KB");
      // round to integer
      setDecimals(0);
      setCategory(CATEGORY);
      setGraphable(false);
      setInstantaneous(false);
    }

    @Override
    public void update(final long curTime) {
      if (isTimerExpired(curTime)) {
        // Shifting right by 10 divides by 1024 and drops the remainder, so 5000 bytes become 4 KB.
        m_val = mobileRxBytes >> 10;
        onUpdateCompleted(curTime);
      }
    }

    /**
     * Each of the four traffic items, as well as the DataTraffic group, sets the same
     * trafficEnabled flag when activated.
     */
    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        trafficEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Mobile traffic transmit information.
   */
  class MobileTxTraffic extends IMetricData {

    MobileTxTraffic() {
      setName("Mobile Sent Data");
      setStaticID("MobileSentData");
      setUnits("KB");
      setDecimals(0);
      setCategory(CATEGORY);
      setGraphable(false);
      setInstantaneous(false);
    }

    @Override
    public void update(final long curTime) {
      if (isTimerExpired(curTime)) {
        m_val = mobileTxBytes >> 10;
        onUpdateCompleted(curTime);
      }
    }

    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        trafficEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Data traffic group.
   */
  class DataTraffic extends IData {

    /**
     * Groups the four traffic metrics under one selectable entry. Because each child sets
     * trafficEnabled too, activating either the group or a single item enables traffic collection.
     */
    DataTraffic() {
      setName("Data Traffic");
      setCategory(CATEGORY);

      addAssociatedData(new WifiRxTraffic());
      addAssociatedData(new WifiTxTraffic());
      addAssociatedData(new MobileRxTraffic());
      addAssociatedData(new MobileTxTraffic());
    }

    /**
     * The group has no value of its own. Its values come from the four associated metrics, which
     * compute them in their own update methods.
     */
    @Override
    public void update(final long curTime) {
    }

    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        trafficEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Control of network states.
   */
  class NetworkState extends IData {

    /**
     * Groups the twelve connection, Wi-Fi and mobile state items under one entry. Its name and
     * category come from the overridden getters below rather than from setters.
     */
    NetworkState() {
      addAssociatedData(new ConnectionState());
      addAssociatedData(new ConnectionType());
      addAssociatedData(new ConnectionIpAddress());
      addAssociatedData(new WifiState());
      addAssociatedData(new WifiSsid());
      addAssociatedData(new WifiLinkSpeed());
      addAssociatedData(new MobileOperatorName());
      addAssociatedData(new MobileConnectionState());
      addAssociatedData(new MobileServiceState());
      addAssociatedData(new MobileNetworkType());
      addAssociatedData(new MobileIsRoaming());
      addAssociatedData(new MobileDroppedCalls());
    }

    @Override
    public String getCategory() {
      return CATEGORY;
    }

    @Override
    public String getName() {
      return "Network State";
    }

    @Override
    public void update(final long curTime) {
    }

    /**
     * Activating sets networkStateEnabled. That makes start register the connectivity, Wi-Fi-state
     * and supplicant broadcasts, plus the call, service and data-connection listener.
     */
    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        networkStateEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Wireless link speed information.
   */
  class WifiLinkSpeed extends IMetricData {

    WifiLinkSpeed() {
      setName("Wi-Fi Link Speed");
      setStaticID("WiFiLinkSpeed");
      setCategory(CATEGORY);
      setUnits("Mbps");
      setGraphable(false);
    }

    @Override
    public void update(final long curTime) {
      // Copies linkSpeed, which the receiver keeps at 0 or above.
      if (isTimerExpired(curTime)) {
        m_val = linkSpeed;
        onUpdateCompleted(curTime);
      }
    }
  }

  /**
   * Wireless signal information.
   */
  class WifiSignalStrength extends IMetricData {

    WifiSignalStrength() {
      setName("Wi-Fi Signal Strength");
      setStaticID("WiFiSignalStrength");
      setCategory(CATEGORY);
      setUnits("dB");
      setDecimals(0);
      setColor(Color.rgb(162, 217, 122));
    }

    @Override
    public void update(final long curTime) {
      if (isTimerExpired(curTime)) {
        // an RSSI below -199 is reported as no signal
        m_val = (rssi < -199) ? 0 : rssi;
        onUpdateCompleted(curTime);
      }
    }

    /**
     * Activating sets wifiSignalEnabled. In start, that registers the state broadcasts and the
     * RSSI broadcast.
     */
    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        wifiSignalEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Wireless state information.
   */
  class WifiState extends IInfoData {

    WifiState() {
      setName("Wi-Fi State");
      setShortName("Wi-Fi");
      setStaticID("WiFiState");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return wifiState;
    }
  }

  /**
   * Wireless traffic receive information.
   */
  class WifiRxTraffic extends IMetricData {

    WifiRxTraffic() {
      setName("Wi-Fi Received Data");
      setStaticID("WiFiReceivedData");
      setUnits("KB");
      // round to integer
      setDecimals(0);
      setCategory(CATEGORY);
      setGraphable(false);
      setInstantaneous(false);
    }

    @Override
    public String getCategory() {
      return CATEGORY;
    }

    @Override
    public String getStaticID() {
      return "WiFiReceivedData";
    }

    @Override
    public void update(final long curTime) {
      if (isTimerExpired(curTime)) {
        // wifiRxBytes is already the total delta minus the mobile delta. Here it is shifted to KB
        // the same way as in the mobile items.
        m_val = wifiRxBytes >> 10;
        onUpdateCompleted(curTime);
      }
    }

    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        trafficEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Wireless traffic transmit information.
   */
  class WifiTxTraffic extends IMetricData {

    WifiTxTraffic() {
      setName("Wi-Fi Sent Data");
      setStaticID("WiFiSentData");
      setUnits("KB");
      setDecimals(0);
      setCategory(CATEGORY);
      setGraphable(false);
      setInstantaneous(false);
    }

    @Override
    public void update(final long curTime) {
      if (isTimerExpired(curTime)) {
        m_val = wifiTxBytes >> 10;
        onUpdateCompleted(curTime);
      }
    }

    @Override
    public Iterator<IData> setActive(final boolean active) {
      m_collect = active;
      if (m_collect) {
        trafficEnabled = m_collect;
      }

      return getAssociatedData();
    }
  }

  /**
   * Wireless supplicant information.
   */
  class WifiSupplicantState extends IInfoData {
    @Override
    public String getString() {
      return supplicantState;
    }
  }

  /**
   * Wireless SSID information.
   */
  class WifiSsid extends IInfoData {

    WifiSsid() {
      setName("Wi-Fi SSID");
      setStaticID("WiFiSSID");
      setCategory(CATEGORY);
    }

    @Override
    public String getString() {
      return ssid;
    }
  }

  /**
   * Offers each item group only when its permission is granted, while DataTraffic is offered
   * unconditionally. It then sets the source to "MPM" and always returns true.
   */
  @Override
  public final boolean initialize(final Context context) {
    if (DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
      addPossibleData(new NetworkState());
    }
    addPossibleData(new DataTraffic());
    if (DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
      addPossibleData(new WifiSignalStrength());
    }
    if (DeviceInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      addPossibleData(new MobileSignalStrength());
    }

    setSource("MPM");

    return true;
  }

  /**
   * Keeps the buffer whose name is exactly "events". If several match, the last one wins; if none
   * match, eventBuffer keeps its previous value.
   */
  @Override
  public final void setBuffers(final List<IBufferedData> buffers) {
    for (final IBufferedData b : buffers) {
      if (b.getName().contentEquals("events")) {
        eventBuffer = b;
      }
    }
  }

  /**
   * Runs super.start before any getContext call below. It then acquires the system services
   * allowed by the granted permissions, takes traffic baselines, and registers callbacks according
   * to the flags set by earlier setActive calls.
   */
  @Override

  public final boolean start(final Context context, final long curTime) {
    super.start(context, curTime);

    if (DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
      connectivityManager = (ConnectivityManager) getContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    if (DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
      wifiManager = (WifiManager) getContext()
          .getSystemService(Context.WIFI_SERVICE);
    }

    if (DeviceInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      telephonyManager = (TelephonyManager) getContext()
          .getSystemService(Context.TELEPHONY_SERVICE);
      phoneListener = new PhoneStateHandler();
      try {
        // The loaded Class is what onSignalStrengthsChanged uses to look up getLteRsrp by
        // reflection. If loading fails, it stays null and the LTE branch does nothing.
        signalStrengthClass = (Class<SignalStrength>) getContext()
            .getClassLoader().loadClass("android.telephony.SignalStrength");
      } catch (final ClassNotFoundException e) {
        ErrorLogger.log("NetworkProvider", e);
      }
    }

    // set the traffic start size
    if (trafficEnabled) {
      // Baselines are taken only if traffic was activated before start. If trafficEnabled becomes
      // true only after start, the baselines stay 0 and update reports whole counter values.
      totalRxBytesStart = TrafficStats.getTotalRxBytes();
      totalTxBytesStart = TrafficStats.getTotalTxBytes();
      mobileRxBytesStart = TrafficStats.getMobileRxBytes();
      mobileTxBytesStart = TrafficStats.getMobileTxBytes();
    }

    // determine which state data is being collected and set up
    // receiver and listener accordingly
    int listenerFlags = PhoneStateListener.LISTEN_NONE;

    // Either signal flag also triggers the full state registration. This matters for the mobile
    // signal, because its early return relies on serviceState being kept current.
    if (networkStateEnabled || wifiSignalEnabled || mobileSignalEnabled) {
      listenerFlags = PhoneStateListener.LISTEN_CALL_STATE
          | PhoneStateListener.LISTEN_SERVICE_STATE
          | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;

      // The receiver is created at most once per start. It is registered once per action, each
      // time with its own single-action filter.
      if (receiver == null) {
        receiver = new NetworkReceiver();
      }
      getContext().registerReceiver(receiver, new IntentFilter(
          ConnectivityManager.CONNECTIVITY_ACTION));
      getContext().registerReceiver(receiver,
          new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
      getContext().registerReceiver(receiver, new IntentFilter(
          WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    }
    if (wifiSignalEnabled) {
      if (receiver == null) {
        receiver = new NetworkReceiver();
      }
      getContext().registerReceiver(receiver,
          new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    }

    // read an initial RSSI before the receiver reports any change
    if (wifiManager != null) {
      // Seeds rssi whenever wifiManager exists, even when wifiSignalEnabled is false.
      rssi = wifiManager.getConnectionInfo().getRssi();
    }

    if (mobileSignalEnabled) {
      listenerFlags |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
    }

    // listen is called even when listenerFlags is still LISTEN_NONE, in which case it requests no
    // callbacks.
    if (telephonyManager != null) {
      telephonyManager.listen(phoneListener, listenerFlags);
    }

    return true;
  }

  /**
   * Stops phone callbacks by listening again with LISTEN_NONE. One unregisterReceiver call removes
   * the receiver from every filter it was registered with. Clearing the reference makes the next
   * start create a fresh receiver.
   */
  @Override
  public final void stop() {
    if (telephonyManager != null) {
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
    if (receiver != null) {
      try {
        getContext().unregisterReceiver(receiver);
      } catch (final Exception e) {
        ErrorLogger.log("NetworkProvider", e);
      }
      receiver = null;
    }
    resetData();
  }

  @Override
  public final void update(final long curTime) {
    // Traffic deltas are computed before the item loop, so the traffic items read this call's
    // values.
    if (trafficEnabled) {
      final long tRB = TrafficStats.getMobileRxBytes();
      final long rB = TrafficStats.getTotalRxBytes();
      final long tTB = TrafficStats.getMobileTxBytes();
      final long tB = TrafficStats.getTotalTxBytes();

      // TrafficStats returns -1 for an unsupported counter. If any of the four counters is -1, all
      // four deltas are reported as 0.
      if (tRB == -1 || rB == -1 || tTB == -1 || tB == -1) {
        mobileRxBytes = wifiRxBytes = mobileTxBytes = wifiTxBytes = 0;
      } else {
        // A counter below its baseline is treated as having wrapped past Long.MAX_VALUE. For
        // example, a baseline of Long.MAX_VALUE - 9 and a current value of 5 give 5 + 10 = 15.
        // Otherwise the result is a plain difference, such as 12000 - 2000 = 10000.
        mobileRxBytes =
            tRB >= mobileRxBytesStart ? tRB - mobileRxBytesStart : (tRB
                + (Long.MAX_VALUE - mobileRxBytesStart + 1));
        // Wi-Fi bytes are the total delta minus the mobile delta. For example, a total of 50000
        // and mobile of 10000 give 40000, which becomes 39 KB after the shift in the item.
        wifiRxBytes =
            (rB >= totalRxBytesStart ? rB - totalRxBytesStart : (rB
                + (Long.MAX_VALUE - totalRxBytesStart + 1))) - mobileRxBytes;
        mobileTxBytes =
            tTB >= mobileTxBytesStart ? tTB - mobileTxBytesStart : (tTB
                + (Long.MAX_VALUE - mobileTxBytesStart + 1));
        wifiTxBytes =
            (tB >= totalTxBytesStart ? tB - totalTxBytesStart : (tB
                + (Long.MAX_VALUE - totalTxBytesStart + 1))) - mobileTxBytes;
      }
    }

    // update all the data value that the user signed up for
    for (final IData d : m_activeData) {
      // Each active item refreshes from the shared fields, subject to its own timer.
      d.update(curTime);
    }
  }
}
