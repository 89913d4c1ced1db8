/*
 * Holds a dialog's positive and negative button captions as a pair of strings that can be replaced
 * through the setters.
 */
package net.obmevia.aws.view.sharefrom;

public class DialogBtnSetting {
	
	private String positiveTxt;
	private String negativeTxt;
	
	public DialogBtnSetting(String pTxt,String nTxt){
		this.positiveTxt = pTxt;
		this.negativeTxt = nTxt;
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
