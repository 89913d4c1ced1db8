/*
 * Base activity with a single shared progress dialog and a keyboard-hiding helper. showLoading
 * creates the dialog only when none is held, and cancelLoading dismisses a showing dialog and
 * clears the field.
 */
package com.brireria.webstorage.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.inputmethod.InputMethodManager;

public abstract class AActivity extends Activity{

	/**
	 * Loading State Dialog
	 */
	protected ProgressDialog loading = null;
	
	/**
	 * Show Loading screen.
	 * @param msg loading message
	 * @return always true
	 */
	public boolean showLoading(String msg) {
		// While a dialog is held, later calls keep it and ignore the new message.
		if (loading == null)
			loading = ADialog.showProgressDialog(this, msg, false);
		return true;
	}
	
	/**
	 * Cancel loading screen
	 */
	public void cancelLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			loading = null;
		}
	}
	
	/**
	 * 隱藏螢幕鍵盤
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
