/*
 * Reads an advanced share-code reply into a GetAdvancedSharecodeResponse by matching each closed
 * element name to a setter in readField.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

/**
 * Reads the <getadvancedsharecode> reply into a GetAdvancedSharecodeResponse.
 */
public class GetAdvancedSharecode extends StatusSaxHandler {
	private final GetAdvancedSharecodeResponse response;

	public GetAdvancedSharecode() {
		this(new GetAdvancedSharecodeResponse());
	}

	/**
	 * Receives the response built by the public constructor, so super and the field share the one
	 * object.
	 */
	private GetAdvancedSharecode(GetAdvancedSharecodeResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Handles status itself and never calls super.readField, so any element name missing from
		// this chain is ignored.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("sharecode".equals(name)) {
			response.setSharecode(value);
		} else if ("expiredtime".equals(name)) {
			response.setExpiredtime(value);
		} else if ("folderquota".equals(name)) {
			response.setFolderquota(toLong(value));
		} else if ("isgroupaware".equals(name)) {
			response.setIsgroupaware(toInt(value));
		} else if ("ispasswordneeded".equals(name)) {
			response.setIspasswordneeded(toInt(value));
		} else if ("shareforuserid".equals(name)) {
			// Repeated shareforuserid elements each add one value, in the order they arrive.
			response.getShareforuserid().add(value);
		}
	}
}
