/*
 * Builds the XML body that sends one area id inside the command's root element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Asks the portal for the service gateway of a shared area.
 */
public class AcquireServiceGatewayRequest extends BaseApiRequest {
	private String areaid;

	public AcquireServiceGatewayRequest(String areaid) {
		this.areaid = areaid;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<acquireservicegateway>");
		// A null area id becomes an empty element, and escaping keeps characters such as & or <
		// from ending it early.
		sb.append("<areaid>").append(escapeXml10(defaultString(areaid))).append("</areaid>");
		sb.append("</acquireservicegateway>");
		return sb.toString();
	}
}
