/*
 * Base class for replies with repeated items of one element name. startElement opens a new item
 * when that name starts. endElement fills the open item with each closing child and hands the item
 * to addItem when the item element itself closes. Elements outside any item go to readField.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.Attributes;

/**
 * Reads a reply holding items of one element name into the response it is given: an item's fields are
 * gathered until it closes, then it is handed on; the elements outside the items are reply fields.
 */
public abstract class ItemSaxHandler<T> extends BaseSaxHandler {
	private final ApiResponse response;
	private final String itemName;
	/**
	 * Non-null only while an item element is open; this routes closing elements to fillItem
	 * instead of readField.
	 */
	private T item;

	protected ItemSaxHandler(ApiResponse response, String itemName) {
		this.response = response;
		this.itemName = itemName;
	}

	/** A new item for an item element. */
	protected abstract T newItem();

	/** Sets the item field the element names. */
	protected abstract void fillItem(T item, String name, String value);

	/** Takes the item once it closes. */
	protected abstract void addItem(T item);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		// Clearing at every start tag keeps text from an earlier element out of the next value.
		text.setLength(0);
		if (itemName.equals(name)) {
			item = newItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (item != null) {
			if (itemName.equals(name)) {
				addItem(item);
				// Resetting to null sends later elements back to readField until the next item
				// starts.
				item = null;
			} else {
				fillItem(item, name, value);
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
