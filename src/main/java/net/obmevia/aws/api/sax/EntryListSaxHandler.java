/*
 * Generic reader for replies whose items are <entry> elements, each holding an <attribute> block.
 * Subclasses supply how to create an item, fill its fields and attach its attribute. A finished
 * item is appended to the given list when its end tag closes, so items keep document order.
 * Elements outside any item go to readField, which subclasses extend for extra reply fields.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;

import org.xml.sax.Attributes;

import java.util.List;

/**
 * Reads a reply listing <entry> items, each with an <attribute> block, into the list it is given;
 * the elements outside the items are reply fields.
 */
public abstract class EntryListSaxHandler<E> extends BaseSaxHandler {
	private final ApiResponse response;
	/**
	 * This is the list passed in by the subclass, usually the response's own, so appended items
	 * show up in the response directly.
	 */
	private final List<E> entries;
	private E entry;
	private Attribute attribute;

	protected EntryListSaxHandler(ApiResponse response, List<E> entries) {
		this.response = response;
		this.entries = entries;
	}

	/** A new item for an <entry> element. */
	protected abstract E newEntry();

	/** Sets the item field the element names. */
	protected abstract void fillEntry(E entry, String name, String value);

	/** Hands the item its <attribute> block. */
	protected abstract void setAttribute(E entry, Attribute attribute);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("entry".equals(name)) {
			entry = newEntry();
		} else if ("attribute".equals(name)) {
			attribute = new Attribute();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		// attribute is checked before entry because the block sits inside an entry. Otherwise its
		// fields would reach fillEntry.
		if (attribute != null) {
			if ("attribute".equals(name)) {
				// If an <attribute> closes outside any <entry>, entry is null here and the
				// subclass receives null.
				setAttribute(entry, attribute);
				attribute = null;
			} else {
				fill(attribute, name, value);
			}
		} else if (entry != null) {
			if ("entry".equals(name)) {
				entries.add(entry);
				entry = null;
			} else {
				fillEntry(entry, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		// The base reads only status. Subclasses override this for more names and pass the rest
		// back here.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
