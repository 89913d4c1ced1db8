/*
 * Holds one search condition and writes it as XML; field and value start null, and occur starts as
 * And, so a condition joins the others with and unless told otherwise.
 */
package net.obmevia.aws.api.entity;

/**
 * One condition of a full-text search: a field, the value to match and how it joins the others.
 */
public class Criteria {
	public static enum Occur {
		And, Or
	}

	private String field;
	private String value;
	private Occur occur = Occur.And;

	public void setField(String field) {
		this.field = field;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOccur(Occur occur) {
		this.occur = occur;
	}

	/** The <criteria> block of the search request; occur is sent in lower case. */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<criteria>");
		sb.append("<field>").append(escape(field)).append("</field>");
		sb.append("<value>").append(escape(value)).append("</value>");
		// The enum name is lowered: Occur.Or is written as "or".
		sb.append("<occur>").append(occur.name().toLowerCase()).append("</occur>");
		sb.append("</criteria>");
		return sb.toString();
	}

	private static String escape(String s) {
		// A null field or value gives an empty element rather than the text "null".
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
