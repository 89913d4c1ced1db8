/*
 * Discovers a device on the local network by broadcasting one request built from an area GUID to
 * port 8585 and waiting for a single reply on port 8586, each socket with a 1000 ms timeout. The
 * constructor opens both sockets and udpExecute closes both, so each instance serves one call.
 * getResult then returns the sender address and reply text joined by "@@".
 */
package net.obmevia.aws.handler.udphandler;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class HomeBoxUDPHandler {
	
	private static final String TAG = "HomeBoxUDPHandler";
	public static final int STATE_END = 0;// 找到Home Box
	public static final int STATE_CONTINUE = 1;// 繼續找
	public static final int STATE_ERROR = -1; // 錯誤
	private final int SEND_PORT = 8585;
	private final int RECEIVE_PORT = 8586;
	private String areaGuid;
	private String udpResult;

	private InetAddress broadCastAddress;
	private DatagramSocket send_socket;
	private DatagramSocket receive_socket;
	
	public HomeBoxUDPHandler(String areaGuid) {
		this.areaGuid = areaGuid;
		try {
			broadCastAddress = InetAddress.getByName("255.255.255.255");
			send_socket = new DatagramSocket();
			send_socket.setBroadcast(true);
			send_socket.setSoTimeout(1000);
			// The receive socket binds the fixed port 8586 where replies are expected, while the
			// send socket takes any free local port.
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

		int state;

		// 發送資料
		byte[] sendData = UDPDatagramUtil.udpClientHeader(areaGuid);
		DatagramPacket packet = new DatagramPacket(sendData, sendData.length, broadCastAddress, SEND_PORT);
		send_socket.send(packet);
		send_socket.close();

		// 接收資料
		byte[] buf = new byte[1024];
		DatagramPacket rPacket = new DatagramPacket(buf, buf.length);
		try {
			// On a timeout the SocketTimeoutException leaves udpExecute after the finally block
			// closes the socket, so silence never yields STATE_CONTINUE.
			receive_socket.receive(rPacket);
		} finally {
			receive_socket.close();
		}
		String udpInfo = new String(rPacket.getData(), 0, rPacket.getLength(), "UTF-8");
		String homeBoxIP = rPacket.getAddress().toString().replaceAll("/", "");
		receive_socket.close();
		// result is "<ip>@@<reply>"
		if (homeBoxIP != null && udpInfo != null)
			udpResult = homeBoxIP + "@@" + udpInfo;
		else
			udpResult = null;
		Log.e(TAG, udpResult);


		// Only a reply containing "Success" from a non-blank address ends the search; any other
		// reply returns STATE_CONTINUE.
		if (homeBoxIP != null && homeBoxIP.trim().length() > 0 && udpInfo != null && udpInfo.contains("Success"))
			state = STATE_END;
		else 
			state = STATE_CONTINUE;

		return state;
	}
	
	public String getResult() {
		return udpResult;
	}
}
