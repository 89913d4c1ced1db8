/*
 * Reads an entry info reply. Elements inside an attribute block fill an Attribute, which is set on
 * the response when the block closes; elements outside it are the entry's own fields, set by
 * readField.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;

/**
 * Reads the <getentryinfo> reply into a GetEntryInfoResponse.
 */
public class GetEntryInfo extends ItemSaxHandler<Attribute> {
	private final GetEntryInfoResponse response;

	public GetEntryInfo() {
		this(new GetEntryInfoResponse());
	}

	private GetEntryInfo(GetEntryInfoResponse response) {
		// Item routing comes first, so a name such as display inside attribute fills the Attribute
		// and never reaches readField.
		super(response, "attribute");
		this.response = response;
	}

	@Override
	protected Attribute newItem() {
		return new Attribute();
	}

	@Override
	protected void fillItem(Attribute item, String name, String value) {
		fill(item, name, value);
	}

	@Override
	protected void addItem(Attribute item) {
		// Runs for every closing attribute element, so with several blocks the response is handed
		// each one in turn.
		response.setAttribute(item);
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Numbers go through toInt or toLong and the is... flags through toBoolean; unlisted names
		// are dropped because super is not called.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("display".equals(name)) {
			response.setDisplay(value);
		} else if ("parent".equals(name)) {
			response.setParent(value);
		} else if ("filesize".equals(name)) {
			response.setFileSize(toLong(value));
		} else if ("treesize".equals(name)) {
			response.setTreesize(toLong(value));
		} else if ("headversion".equals(name)) {
			response.setHeadVersion(toInt(value));
		} else if ("contributor".equals(name)) {
			response.setContributor(value);
		} else if ("isbackup".equals(name)) {
			response.setIsBackup(toBoolean(value));
		} else if ("isinfected".equals(name)) {
			response.setIsInfected(toBoolean(value));
		} else if ("isprivacyrisk".equals(name)) {
			response.setPrivacyRisk(toBoolean(value));
		} else if ("isprivacysuspect".equals(name)) {
			response.setPrivacySuspect(toBoolean(value));
		}
	}
}
