/*
 * Gathers plan data as SAX events arrive. startElement opens a PackageInfo or a TeamInfo when
 * <package> or <teaminfo> begins. endElement then sends each closing element's text into whichever
 * object is open, or to readField when none is. The group's own closing tag hands the object to
 * the shared response and clears the field, so later elements fall back to readField. Subclasses
 * widen readField and write into the same response that getResponse returns.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.PlanResponse;
import net.obmevia.aws.api.entity.TeamInfo;

import org.xml.sax.Attributes;

/**
 * Reads a reply that tells the account's plan (<package>, <teaminfo>, <packageattrs>) into the response it is
 * given; the other elements are reply fields.
 */
public abstract class PlanSaxHandler extends BaseSaxHandler {
	private final PlanResponse response;
	private PackageInfo packageinfo;
	private TeamInfo teaminfo;

	protected PlanSaxHandler(PlanResponse response) {
		this.response = response;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		// Empties the shared text buffer at every start tag, so the text taken at the next end tag
		// belongs to the latest element only.
		text.setLength(0);
		if ("package".equals(name)) {
			packageinfo = new PackageInfo();
		} else if ("teaminfo".equals(name)) {
			teaminfo = new TeamInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		// The package branch is tested first, so if both groups were open at once, fields would go
		// to the PackageInfo. Example: <package><name>x</name></package> fills "name" into
		// packageinfo, and the closing </package> stores it and clears the field.
		if (packageinfo != null) {
			if ("package".equals(name)) {
				response.setPackageinfo(packageinfo);
				packageinfo = null;
			} else {
				fill(packageinfo, name, value);
			}
		} else if (teaminfo != null) {
			if ("teaminfo".equals(name)) {
				response.setTeamInfo(teaminfo);
				teaminfo = null;
			} else {
				fill(teaminfo, name, value);
			}
		} else {
			// Elements outside both groups land here, including the root's own closing tag.
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("packageattrs".equals(name)) {
			response.setPackageattrs(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
