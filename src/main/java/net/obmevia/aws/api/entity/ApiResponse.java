/*
 * Base of every reply entity; status starts at 0, the OK value, so a reply whose status is never
 * set reads as success.
 */
package net.obmevia.aws.api.entity;

/**
 * What every call answers: the reply's status (0 = OK) and, for JSON replies, the text as received.
 * The status is public because the JSON-reply screens read it as a field.
 */
public class ApiResponse {
	public int status;
	protected String jsonString;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
}
