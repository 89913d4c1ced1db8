/*
 * Keeps the five values as strings exactly as given, with no parsing or date conversion; the three
 * times have getters, while client type and machine name are write-only and reach the server only
 * through toXml.
 */
package net.obmevia.aws.api.entity;

/**
 * The times of a file or folder (the <attribute> block). The server sends them as numbers (seconds)
 * or as "yyyy/MM/dd HH:mm:ss"; uploads send the client's values back with toXml().
 */
public class Attribute {
	private String creationtime;
	private String lastaccesstime;
	private String lastwritetime;
	private String clienttype;
	private String xMachinename;

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getLastaccesstime() {
		return lastaccesstime;
	}

	public void setLastaccesstime(String lastaccesstime) {
		this.lastaccesstime = lastaccesstime;
	}

	public String getLastwritetime() {
		return lastwritetime;
	}

	public void setLastwritetime(String lastwritetime) {
		this.lastwritetime = lastwritetime;
	}

	public void setClienttype(String clienttype) {
		this.clienttype = clienttype;
	}

	public void setxMachinename(String xMachinename) {
		this.xMachinename = xMachinename;
	}

	/**
	 * The block as sent in requests and upload forms; fields never set are left out.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<attribute>");
		append(sb, "creationtime", creationtime);
		append(sb, "lastaccesstime", lastaccesstime);
		append(sb, "lastwritetime", lastwritetime);
		append(sb, "clienttype", clienttype);
		// The field xMachinename is written as the hyphenated element x-machinename.
		append(sb, "x-machinename", xMachinename);
		sb.append("</attribute>");
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value) {
		// Null means not set and drops the element; an empty string still writes an empty element
		// such as <clienttype></clienttype>.
		if (value == null) {
			return;
		}
		sb.append('<').append(name).append('>');
		// The ampersand is replaced first so the entities added next are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		sb.append("</").append(name).append('>');
	}
}
