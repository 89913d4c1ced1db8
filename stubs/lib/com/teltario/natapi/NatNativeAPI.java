// Stand-in for the natnl NAT-traversal library (libnatnl-1.7.11.20.so behind com.teltario.natapi.NatNativeAPI),
// which can't be had here. It keeps the Java side's contract: the same class and methods, events delivered
// through NatCallback's fields and on_natnl_tnl_event() from a thread of its own (60100 init done, 60104 call
// up, 60105 call failed), and a tunnel from 127.0.0.1:<lport> to the device's <rport>. The "device" is the
// cloud stand-in's home-cloud device on this machine: remote port 50443 is relayed to its https port
// (127.0.0.1:50443, as on its LAN), any other to the stand-in's http port (-Dstandin.http.port, 80).
// The in-tree src/main/java/com/teltario/natapi/NatNativeAPI.java (JNI declarations) leaves the build for it.
package com.teltario.natapi;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NatNativeAPI {
	protected String last_lib_version = "1.7.11.20";
	protected String DefaultLibName = "natnl";
	protected String CurrentLib = DefaultLibName + "-" + last_lib_version;

	private static final String TAG = "NatNativeAPI";
	private NatCallback cb;
	private NatConfig cfg;
	private int nextInstance = 1;
	private int nextCall = 1;
	/** Open tunnels: instance id -> listening sockets (and the relayed connections). */
	private final Map<Integer, List<java.io.Closeable>> tunnels = new HashMap<>();

	public void LoaAndroidNatLib() {
		Log.i(TAG, "stand-in: no native library to load");
	}

	public void LoaAndroidNatLib(String libName) {
		Log.i(TAG, "stand-in: no native library to load (" + libName + ")");
	}

	public void LoadAppletLib(String sLibPath) {
		Log.i(TAG, "stand-in: no native library to load (" + sLibPath + ")");
	}

	public int NatLibInit(NatCallback cb, NatConfig cfg) {
		this.cb = cb;
		if (cfg != null) this.cfg = cfg;
		final int inst = nextInstance++;
		event(60100, "init done", inst, 0, 200);
		return 0;
	}

	public int NatLibInit(NatCallback cb, NatConfig cfg, String lib_ver) {
		return NatLibInit(cb, cfg);
	}

	public int NatSetCfg(NatConfig cfg) {
		this.cfg = cfg;
		return 0;
	}

	public int NatUpdateCfg(NatConfig cfg) {
		return NatSetCfg(cfg);
	}

	public int NatUpdateCfg(NatConfig cfg, int instance_id) {
		return NatSetCfg(cfg);
	}

	public String NatLibVersion() {
		return last_lib_version;
	}

	public int NatDetectNatType(String turn_server) {
		return 0;
	}

	public int NatRegDevice() {
		return 0;
	}

	public int NatRegDevice(int instance_id) {
		return 0;
	}

	public int NatUnRegDevice() {
		return 0;
	}

	public int NatUnRegDevice(int instance_id) {
		return 0;
	}

	public int NatMakeCall(String target_id, String sip_uri, int instance_id, int tnl_type, SrvPort sp[]) {
		return NatMakeCall(target_id, sip_uri, 60, tnl_type, sp, instance_id);
	}

	/** Opens the tunnel's local ports and reports 60104, or 60105 when a port can't be had. */
	public int NatMakeCall(String user_id, String sip_uri, int wait_for_connected, int tnl_type, SrvPort sp[], int sip_proxy_id) {
		final int inst = sip_proxy_id;
		final int call = nextCall++;
		List<java.io.Closeable> open = new ArrayList<>();
		try {
			for (SrvPort p : sp) {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(p.lport)));
				open.add(ss);
				relay(ss, devicePort(p.rport), open);
			}
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "stand-in: tunnel failed: " + e);
			close(open);
			event(60105, "make call failed", inst, call, 500);
			return -1;
		}
		synchronized (tunnels) {
			close(tunnels.put(inst, open));
		}
		event(60104, "make call success", inst, call, 200);
		return call;
	}

	public int NatMakeCall(CallInfo mCallInfo) {
		return -1;
	}

	public int NatHangupcall(int call_id) {
		return 0;
	}

	public int NatHangupcall(int call_id, int clear_reg) {
		return NatDeinit(clear_reg);
	}

	public int NatDeinit() {
		return NatDeinitAll();
	}

	/** Closes the instance's tunnel. */
	public int NatDeinit(int wait_all) {
		synchronized (tunnels) {
			close(tunnels.remove(wait_all));
		}
		return 0;
	}

	public int NatDeinitAll() {
		synchronized (tunnels) {
			for (List<java.io.Closeable> t : tunnels.values()) close(t);
			tunnels.clear();
		}
		return 0;
	}

	public int NatTunnelPort(int tnl_type, int call_id, int cmd, NatConfig cfg) {
		return 0;
	}

	public int NatTunnelPort(int tnl_type, int call_id, int cmd, NatConfig cfg, int idle_timeout_sec) {
		return 0;
	}

	public int NatReadTnlTransferSpeed(int tnl_type, NatTransferSpeed transSpeed) {
		return 0;
	}

	public int NatReadTnlTransferSpeed(int tnl_type, NatTransferSpeed transSpeed, int rst) {
		return 0;
	}

	public int NatSetMaxInstances(int max_instances) {
		return 0;
	}

	public int NatAddUpnpMapping(String rport, String lport, String Action, String logStr) {
		return 0;
	}

	public int NatDelUpnpMapping(String lport, String ip) {
		return 0;
	}

	public int NatPoolDump(int flag, int instance_id) {
		return 0;
	}

	public int NatPoolDump(int flag) {
		return 0;
	}

	/** Whether the instance's tunnel is up (for tests). */
	public boolean isTunnelOpen(int instance_id) {
		synchronized (tunnels) {
			return tunnels.containsKey(instance_id);
		}
	}

	/** The port on this machine that a device port stands for: 50443 the device's own https port, anything else http. */
	private static int devicePort(String rport) {
		return "50443".equals(rport) ? 50443 : Integer.getInteger("standin.http.port", 80);
	}

	private static void relay(final ServerSocket ss, final int target, final List<java.io.Closeable> open) {
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket in = ss.accept();
					Socket out = new Socket(InetAddress.getLoopbackAddress(), target);
					synchronized (open) {
						open.add(in);
						open.add(out);
					}
					pipe(in, out);
					pipe(out, in);
				} catch (IOException e) {
					return;
				}
			}
		}, "natnl-standin-" + ss.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	private static void pipe(final Socket from, final Socket to) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[16384];
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					out.flush();
				}
			} catch (IOException e) {
				// one side went away
			} finally {
				try {
					to.shutdownOutput();
				} catch (IOException ignored) {
					// already closed
				}
			}
		}, "natnl-standin-pipe");
		t.setDaemon(true);
		t.start();
	}

	private static void close(List<java.io.Closeable> open) {
		if (open == null) return;
		synchronized (open) {
			for (java.io.Closeable c : open) {
				try {
					c.close();
				} catch (IOException ignored) {
					// already closed
				}
			}
		}
	}

	/** Fills the callback's fields and calls it from a thread of its own, as the native library does. */
	private void event(final int code, final String text, final int inst, final int call, final int status) {
		final NatCallback c = cb;
		if (c == null) return;
		Thread t = new Thread(() -> {
			synchronized (c) {
				c.event_code = code;
				c.event_text = text;
				c.inst_id = inst;
				c.call_id = call;
				c.status_code = status;
				c.status_text = status == 200 ? "OK" : "Error";
				c.session_id = inst + "-" + call;
				c.local_ip = "127.0.0.1";
				c.on_natnl_tnl_event();
			}
		}, "natnl-standin-event");
		t.setDaemon(true);
		t.start();
	}
}
