/*
 * Gives StatusSaxHandler a CheckPasswordResponse and keeps a typed reference to it, so readField
 * can set ifpasswd.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.CheckPasswordResponse;

/**
 * Reads the <checkpassword> reply into a CheckPasswordResponse.
 */
public class CheckPassword extends StatusSaxHandler {
	private final CheckPasswordResponse response;

	public CheckPassword() {
		this(new CheckPasswordResponse());
	}

	/**
	 * this(new ...) passes one instance both to super and to the field, which a constructor cannot
	 * do by itself because nothing can be stored before super() runs.
	 */
	private CheckPassword(CheckPasswordResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// This override does not call super.readField, so status has to be set here as well.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("ifpasswd".equals(name)) {
			response.setIfpasswd(toBoolean(value));
		}
	}
}
