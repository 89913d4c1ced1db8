/*
 * Reads an ACL list with two levels of nesting, where an entry holds bind blocks. Each bind is
 * filled and added to its open entry when it closes, each entry is added to the response when it
 * closes, and elements outside both go to readField.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Bind;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <listacls> reply into a ListAclsResponse.
 */
public class ListAcls extends BaseSaxHandler {
	/**
	 * Protected so that subclasses can reach the response they supplied.
	 */
	protected final ListAclsResponse response;
	private Entry entry;
	private Bind bind;

	public ListAcls() {
		this(new ListAclsResponse());
	}

	/**
	 * Lets subclasses pass a subtype of ListAclsResponse and reuse this parsing.
	 */
	protected ListAcls(ListAclsResponse response) {
		this.response = response;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("entry".equals(name)) {
			entry = new Entry();
		} else if ("bind".equals(name)) {
			bind = new Bind();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		// bind is tested before entry because binds sit inside an open entry; testing entry first
		// would put bind fields into the entry.
		if (bind != null) {
			if ("bind".equals(name)) {
				entry.getBindList().add(bind);
				bind = null;
			} else {
				fill(bind, name, value);
			}
		} else if (entry != null) {
			if ("entry".equals(name)) {
				response.getEntryList().add(entry);
				entry = null;
			} else {
				fill(entry, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
