/*
 * Builds the <selfactivation> XML from seven device values fixed at construction, escaping each
 * and turning null into an empty element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Activates the device's bundled plan from its identity.
 */
public class SelfActivationRequest extends BaseApiRequest {
	private String clienttype;
	private String clientversion;
	private String brand;
	private String product;
	private String model;
	private String uuid;
	private String macaddr;

	/**
	 * The arguments put product before model, the reverse of the Provision constructor; mixing the
	 * two orders sends each value under the wrong tag.
	 */
	public SelfActivationRequest(String clienttype, String clientversion, String brand, String product, String model, String uuid, String macaddr) {
		this.clienttype = clienttype;
		this.clientversion = clientversion;
		this.brand = brand;
		this.product = product;
		this.model = model;
		this.uuid = uuid;
		this.macaddr = macaddr;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<selfactivation>");
		sb.append("<clienttype>").append(escapeXml10(defaultString(clienttype))).append("</clienttype>");
		sb.append("<clientversion>").append(escapeXml10(defaultString(clientversion))).append("</clientversion>");
		sb.append("<brand>").append(escapeXml10(defaultString(brand))).append("</brand>");
		// Elements follow the constructor order, so product comes before model in the output as
		// well.
		sb.append("<product>").append(escapeXml10(defaultString(product))).append("</product>");
		sb.append("<model>").append(escapeXml10(defaultString(model))).append("</model>");
		sb.append("<uuid>").append(escapeXml10(defaultString(uuid))).append("</uuid>");
		sb.append("<macaddr>").append(escapeXml10(defaultString(macaddr))).append("</macaddr>");
		sb.append("</selfactivation>");
		return sb.toString();
	}
}
