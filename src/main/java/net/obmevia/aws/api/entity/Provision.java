/*
 * Holds a device identity fixed at construction and renders it as a <provision> element with seven
 * child tags in a fixed order. Unlike the request classes here, it escapes values itself.
 */
package net.obmevia.aws.api.entity;

/**
 * The device block (<provision>) sent with registration and privilege requests.
 */
public class Provision {
	private final String clientType;
	private final String clientVersion;
	private final String brand;
	private final String model;
	private final String product;
	private final String uuid;
	private final String macaddr;

	public Provision(String clientType, String clientVersion, String brand, String model, String product,
			String uuid, String macaddr) {
		this.clientType = clientType;
		this.clientVersion = clientVersion;
		this.brand = brand;
		this.model = model;
		this.product = product;
		this.uuid = uuid;
		this.macaddr = macaddr;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<provision>");
		append(sb, "clienttype", clientType);
		append(sb, "clientversion", clientVersion);
		append(sb, "brand", brand);
		append(sb, "model", model);
		append(sb, "product", product);
		append(sb, "uuid", uuid);
		append(sb, "macaddr", macaddr);
		sb.append("</provision>");
		return sb.toString();
	}

	/**
	 * Writes one child element, and a null value gives an empty element. &, < and > become
	 * entities, with & replaced first, so "a<b" becomes a&lt;b rather than a&amp;lt;b.
	 */
	private static void append(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>');
		if (value != null) {
			sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(name).append('>');
	}
}
