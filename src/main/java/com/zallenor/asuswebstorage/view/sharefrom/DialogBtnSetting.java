/*
 * Holds the positive and negative button captions for a two-button dialog as a mutable pair of
 * strings, set by the constructor or the setters.
 */
package com.zallenor.asuswebstorage.view.sharefrom;

public class DialogBtnSetting {
	private String positiveTxt;
	private String negativeTxt;
	
	public DialogBtnSetting(String positiveTxt, String negativeTxt) {
		this.positiveTxt = positiveTxt;
		this.negativeTxt = negativeTxt;
	}
	
	public String getPositiveTxt() {
		return positiveTxt;
	}
	
	public void setPositiveTxt(String positiveTxt) {
		this.positiveTxt = positiveTxt;
	}
	
	public String getNegativeTxt() {
		return negativeTxt;
	}
	
	public void setNegativeTxt(String negativeTxt) {
		this.negativeTxt = negativeTxt;
	}
}
