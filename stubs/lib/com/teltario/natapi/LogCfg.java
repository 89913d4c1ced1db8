// Stand-in for the natnl NAT-traversal SDK's LogCfg (vendor Java API of a native library that is
// not published). The native side reads these fields by name, so names and types are kept.
package com.teltario.natapi;

public class LogCfg {
	public int log_file_flags;
	public String log_filename;
	public int log_level;
}
