/*
 * Finds a device on the local network by broadcasting one request built from an area GUID and
 * waiting for a single UDP reply. The constructor opens a broadcast send socket and binds a
 * receive socket to port 8586, both with a one-second timeout. udpExecute sends to port 8585,
 * reads one reply and closes both sockets, so each instance serves one attempt. The reply is kept
 * as "host@@response" for getResult.
 */
package com.zallenor.asuswebstorage.handler.udphandler;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class HomeBoxUDPHandler {

	private final int SEND_PORT = 8585;//send port
	private final int RECEIVE_PORT = 8586;//receive port

	public static final int STATE_END = 0;
	public static final int STATE_CONTINUE = 1;
	public static final int STATE_ERROR = -1;

	private static final String TAG = "HomeBoxUDPHandler";

	private DatagramSocket send_socket;
	private DatagramSocket receive_socket;
	private InetAddress broadCastAddress;

	private String areaGuid;
	private String udpResult;//"host@@response"

	public HomeBoxUDPHandler(String areaGuid) {
		this.areaGuid = areaGuid;
		try {
			broadCastAddress 	= InetAddress.getByName("255.255.255.255");
			send_socket = new DatagramSocket();
			send_socket.setBroadcast(true);
			send_socket.setSoTimeout(1000);
			receive_socket = new DatagramSocket(RECEIVE_PORT);
			receive_socket.setSoTimeout(1000);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			Log.i("HomeCloud", "UDP socket timeout");
		}
	}

	public int udpExecute() throws Exception {
		String host = null;
		String data = null;
		boolean finish = false;

		DatagramPacket send_packet;
		byte[] toSent = UDPDatagramUtil.udpClientHeader(areaGuid);

		send_packet = new DatagramPacket(toSent, toSent.length, broadCastAddress,
						SEND_PORT);
		byte[] reflecBuf = new byte[1024];
		DatagramPacket receive_packet = new DatagramPacket(reflecBuf,reflecBuf.length);
		try {
			send_socket.send(send_packet);
			// Blocks for at most one second; on a timeout, SocketTimeoutException leaves this
			// method after the finally block, so the caller gets an exception rather than a state
			// code.
			receive_socket.receive(receive_packet);
		} finally {
			// Closed on a timeout too, so the next attempt can bind the fixed receive port.
			send_socket.close();
			receive_socket.close();
		}

		data = new String(receive_packet.getData(), 0, receive_packet.getLength(),"UTF-8");
		host = receive_packet.getAddress().toString().replaceAll("/", "");
		
		if (host != null) {
			udpResult = host + "@@" + data;
		} else {
			udpResult = null;
		}
		Log.e(TAG, udpResult);
		// A reply containing "Success" ends the search with STATE_END; any other reply gives
		// STATE_CONTINUE, so the caller may try again with a new handler.
		if (host != null && host.trim().length() > 0) {
			if (data.contains("Success"))
				finish = true;
			 else finish = false;//continue;
		}else{
			finish = false;//continue;
		}
		
		return finish ? STATE_END : STATE_CONTINUE;
	}

	public String getResult() {
		return udpResult;
	}
}
