// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.impl), not served anywhere: the app's SDK settings (nothing kept).
package com.cytedor.go2reach.impl;

import android.content.Context;

public class AppSettingsImpl implements AppSettings {
	public AppSettingsImpl(Context context) {
	}
}
