/*
 * Keeps only the notice type, fixed at construction and read back through getType; it overrides no
 * serializer here.
 */
package net.obmevia.aws.api.entity;

/**
 * Asks the mail relay for the status of a notice type; the type travels in the path.
 */
public class MailRelayStatusRequest extends BaseApiRequest {
	private String type;

	public MailRelayStatusRequest(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
