/*
 * Counts SMS and MMS messages sent and received, offering the four counters together as one
 * "Message Traffic" item that initialize adds only when the receive permissions are granted.
 * Received messages are counted by broadcast receivers registered in start. Sent messages are
 * counted by content observers on the sms and mms content URIs, and each change notification
 * counts as one message. Every counted message also writes an event into the shared events buffer,
 * which setBuffers supplies; with no buffer set, the callbacks' writes fail inside their try
 * blocks and are only logged.
 */
package com.intel.mpm.dataProvider.MPMDataProvider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IEventData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;
import com.intel.mpm.dataProvider.impl.BaseDataProviderImpl;
import com.intel.util.DeviceInfo;
import com.intel.util.ErrorLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class MessagingProvider extends BaseDataProviderImpl {
	
	/**
	 * Shared by all four counters and assigned by setBuffers from the buffer named "events"; it is
	 * null until then.
	 */
	IBufferedData		eventsBuffer = null;	//	Used to buffer events for all messaging services
	
	/**
	 * Counts incoming MMS from WAP push broadcasts; m_val mirrors the running total.
	 */
	class MMSReceived extends IMetricData {
		MmsReceiver		receiver = new MmsReceiver();
		AtomicInteger	count = new AtomicInteger(0);
		
		MMSReceived() {
			setName("MMS Messages Received");
			setShortName("MMS Received");
			setCategory("Network");
			setDecimals(0);
			setInstantaneous(false);
			setGraphable(false);
		}
		
		@Override
		public void start(long time) {
			// The count restarts at zero on each start, and registering the same receiver object
			// lets stop unregister exactly that instance.
			count.set(0);
			getContext().registerReceiver(receiver, new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED"));
		}
		
		@Override
		public void stop() {
			try {
				// unregisterReceiver throws if the receiver is not registered, for example when
				// stop runs without start; that exception is logged rather than propagated.
				getContext().unregisterReceiver(receiver);
			}
			catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
		}
		
        private final class MmsReceiver extends BroadcastReceiver {
            @Override
            public final void onReceive(Context context, Intent intent) {
            	try {
            		// WAP pushes can carry other content types, and only the MMS MIME type is
            		// counted; a null type is rejected before equals is called.
            		if ( intent.getType() != null && intent.getType().equals("application/vnd.wap.mms-message") ) {
            			// addAndGet returns the new total, so the third MMS sets m_val to 3.
            			m_val = count.addAndGet(1);
            			eventsBuffer.write(new IEventData.Builder().setTimestamp(System.currentTimeMillis())
            					.setCategory("Network").setName(getShortName()).build());
            		}
            	}
            	catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
            }
        }
	}
	
	
	/**
	 * Counts outgoing MMS from change notifications on the MMS content provider.
	 */
	class MMSSent extends IMetricData {
		MmsObserver		observer = null;
		AtomicInteger	count = new AtomicInteger(0);
		Handler			handler = null;
		
		MMSSent() {
			setName("MMS Messages Sent");
			setShortName("MMS Sent");
			setCategory("Network");
			setDecimals(0);
			setInstantaneous(false);
			setGraphable(false);
		}
        
        @Override
        public void start(long time) {
        	// A Handler created this way binds to the calling thread's Looper, so onChange runs on
        	// the thread that called start, and that thread must have a Looper.
        	handler = new Handler();
        	observer = new MmsObserver(handler);
        	ContentResolver contentResolver = getContext().getContentResolver();
        	contentResolver.registerContentObserver(
        			Uri.parse("content://mms"), true, observer);
        }
        
        @Override
        public void stop() {
        	try {
        		getContext().getContentResolver().unregisterContentObserver(observer);
        	}
			catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
        }
        
        private final class MmsObserver extends ContentObserver {
            public MmsObserver(Handler handler) {
                super(handler);
            }
            
            @Override
            public final void onChange(boolean selfChange) {
                // Forwards with a null Uri so that both callback signatures share one counting
                // path.
                this.onChange(selfChange, null);
            }
            
            @Override
            public final void onChange(boolean selfChange, Uri uri) {
            	try {
            		// Every notification counts as one message, whatever its uri or selfChange
            		// value.
            		m_val = count.addAndGet(1);
            		eventsBuffer.write(new IEventData.Builder().setTimestamp(System.currentTimeMillis())
        					.setCategory("Network").setName(getShortName()).build());
            	}
            	catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
            }
        }
	}

	
	/**
	 * Counts incoming SMS from the SMS_RECEIVED broadcast.
	 */
	class SMSReceived extends IMetricData {
		SmsReceiver		receiver = new SmsReceiver();
		AtomicInteger	count = new AtomicInteger(0);
		
		SMSReceived() {
			setName("SMS Messages Received");
			setShortName("SMS Received");
			setCategory("Network");
			setDecimals(0);
			setInstantaneous(false);
			setGraphable(false);
		}
		
		@Override
		public void start(long time) {
			count.set(0);
			getContext().registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
		
		@Override
		public void stop() {
			try {
				getContext().unregisterReceiver(receiver);
			}
			catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
		}
		
        private final class SmsReceiver extends BroadcastReceiver {
            @Override
            public final void onReceive(Context context, Intent intent) {
            	try {
            		// The filter already limits the action, and a null action would throw here and
            		// be caught and logged.
            		if ( intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") ) {
	            		m_val = count.addAndGet(1);
	            		eventsBuffer.write(new IEventData.Builder().setTimestamp(System.currentTimeMillis())
	        					.setCategory("Network").setName(getShortName()).build());
            		}
            	}
            	catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
            }
        }
	}
	
	class SMSSent extends IMetricData {
		SmsObserver		observer = null;
		AtomicInteger	count = new AtomicInteger(0);
		Handler			handler = null;
		
		SMSSent() {
			setName("SMS Messages Sent");
			setShortName("SMS Sent");
			setCategory("Network");
			setDecimals(0);
			setInstantaneous(false);
			setGraphable(false);
		}
		
        @Override
        public void start(long time) {
        	handler = new Handler();
        	observer = new SmsObserver(handler);
        	ContentResolver contentResolver = getContext().getContentResolver();
        	contentResolver.registerContentObserver(
        			Uri.parse("content://sms"), true, observer);
        }
        
        @Override
        public void stop() {
        	try {
        		getContext().getContentResolver().unregisterContentObserver(observer);
        	}
			catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
        }
        
        private final class SmsObserver extends ContentObserver {
            public SmsObserver(Handler handler) {
                super(handler);
            }
            
            @Override
            public final void onChange(boolean selfChange) {
                this.onChange(selfChange, null);
            }
            
            @Override
            public final void onChange(boolean selfChange, Uri uri) {
                try {
                	m_val = count.addAndGet(1);
                	eventsBuffer.write(new IEventData.Builder().setTimestamp(System.currentTimeMillis())
        					.setCategory("Network").setName(getShortName()).build());
                }
                catch ( Exception e ) { ErrorLogger.logException(MessagingProvider.class.getSimpleName(), e); }
            }
        }
	}
	
	
	/**
	 * Groups the four counters so the provider offers them as a single item.
	 */
	class MessageTraffic extends IData {
		MessageTraffic() {
			setName("Message Traffic");
			setCategory("Network");
			
			addAssociatedData(new SMSSent());
			addAssociatedData(new SMSReceived());
			addAssociatedData(new MMSSent());
			addAssociatedData(new MMSReceived());
		}
	}
	
	
	@Override
	public final boolean initialize(Context context) {
		boolean result = false;
        
		//	Message traffic is only offered when the SMS, MMS and WAP push permissions are granted
        if ( DeviceInfo.hasPermission(context, "android.permission.RECEIVE_SMS") &&
        		DeviceInfo.hasPermission(context, "android.permission.RECEIVE_MMS") &&
        		DeviceInfo.hasPermission(context, "android.permission.RECEIVE_WAP_PUSH") ) {
        	// Only the group is registered; its four counters are reached as associated data.
        	addPossibleData(new MessageTraffic());
            setSource("MPM");
        	result = true;
        }
        
        // Stays false when any of the three permissions is missing, and in that case no data is
        // added.
        return result;
	}
	
	@Override
    public final void setBuffers(List<IBufferedData> buffers) {
		// Every buffer is checked, so if several are named "events" the last one wins; if none is,
		// eventsBuffer keeps its previous value.
		for ( IBufferedData buffer : buffers ) {
			if ( buffer.getName().contentEquals("events") ) {
				eventsBuffer = buffer;
			}
		}
    }
}
