/*
 * Common base for request entities: both body builders return an empty string unless a subclass
 * overrides the one its call sends.
 */
package net.obmevia.aws.api.entity;

/**
 * A request entity: the XML body (the command as root element) or, for the JSON calls, the JSON body.
 */
public abstract class BaseApiRequest {
	public String toXml() {
		return "";
	}

	public String toJson() {
		return "";
	}
}
