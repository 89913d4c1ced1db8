package com.zallenor.asuswebstorage.handler.entity;

public class Search {

	/**
	 * Each group starts with a space so groups concatenate into one space-separated list. Index is
	 * the choice number 0..3.
	 */
	private static final String[] TP_EXT = new String[] { " html htm xml xls xlsm ppt doc xlsx pptx docx odt ods odp pdf epub rtf txt", // 文件
			" jpg gif png jpeg bmp", // 影像
			" avi mp4 mpeg mpg m4v mov mkv vob vcd svcd rm rmvb divx wmv 3gp 3gpp flv", // 影片
			" mp3 aac 3gpp amr" };// 音樂

	/**
	 * 文件
	 */
	private static final String TP_DOCS = TP_EXT[0];

	/**
	 * 影像
	 */
	private static final String TP_IMAGE = TP_EXT[1];

	/**
	 * 影片
	 */
	private static final String TP_VIDEO = TP_EXT[2];

	/**
	 * 音樂
	 */
	private static final String TP_MUSIC = TP_EXT[3];

	private static final String wildcardStr = "-";
	private static final String concatenatStr = "?";
	/**
	 * The separator is escaped because split takes a regex and "?" is special.
	 */
	private static final String delimiterStr = "\\" + concatenatStr;

	private String choiceall;
	private String choice;
	private String name;
	private String mark;
	private String srhopt;

	public Search() {

	}

	public Search(String value) {
		// Inverse of toString: fields are "?"-separated, with "-" meaning empty. Example:
		// "-?1,2?abc?-?-?" gives choice "1,2" and name "abc".
		String[] attrs = value.split(delimiterStr);
		this.choiceall = getKeywordAttr(attrs, 0);
		this.choice = getKeywordAttr(attrs, 1);
		this.name = getKeywordAttr(attrs, 2);
		this.mark = getKeywordAttr(attrs, 3);
		this.srhopt = getKeywordAttr(attrs, 4);
	}

	public Search(String choiceall, String choice, String name, String mark,
			String srhopt) {
		this.choiceall = choiceall;
		this.choice = choice;

		this.name = name;
		this.mark = mark;
		this.srhopt = srhopt;
	}

	public void setChoiceall(String value) {
		this.choiceall = value;
	}

	public void setChoice(String value) {
		this.choice = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setMark(String value) {
		this.mark = value;
	}

	public void setSrhopt(String value) {
		this.srhopt = value;
	}

	public String getChoiceall() {
		return this.choiceall;
	}

	public String getChoice() {
		return this.choice;
	}

	public String getName() {
		return this.name;
	}

	public String getMark() {
		return this.mark;
	}

	public String getSrhopt() {
		return this.srhopt;
	}

	public String getExt() {
		return getExt(this.choice);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		concatenateFileName(sb, this.choiceall);
		concatenateFileName(sb, this.choice);
		concatenateFileName(sb, this.name);
		concatenateFileName(sb, this.mark);
		concatenateFileName(sb, this.srhopt);
		return sb.toString();
	}

	private StringBuffer concatenateFileName(StringBuffer sb, String s) {
		if (s != null && s.trim().length() > 0) {
			// Values are trimmed and each is followed by "?", so output always ends with "?".
			sb.append(s.trim()).append(concatenatStr);
		} else {
			sb.append(wildcardStr).append(concatenatStr);
		}
		return sb;
	}

	private static String getExt(String choice) {
		String rtn;
		if (choice == null) {
			rtn = null;
		} else {
			// A non-null choice gives at least "", never null.
			rtn = "";
			String[] choices = getChoicesArray(choice);
			if (choices != null && choices.length > 0) {
				for (int i = 0; i < choices.length; i++) {
					try {
						final int cc = Integer.parseInt(choices[i]);
						// Negative numbers pass this check and throw, which the catch below
						// ignores; example "1,9,x" yields only the image list.
						if (cc < TP_EXT.length) {
							rtn = rtn + TP_EXT[cc];
						}
					} catch (Exception e) {
						// ignore illegal content...
					}
				}
			}
		}
		return rtn;
	}

	public static String[] getChoicesArray(String choice) {
		return choice == null ? null : choice.split(",");
	}

	/**
	 * Missing index, empty string or "-" all give null.
	 */
	private static String getKeywordAttr(String[] attrs, int i) {
		String s = null;
		if (attrs != null) {
			try {
				s = attrs[i];
				if (s == null)
					s = "";
				if (s.length() > 0) {
					if (!("-".equals(s)))
						return s;
					return null;
				}
			} catch (IndexOutOfBoundsException iobe) {
				return null;
			}
			s = null;
		}
		return s;
	}

}
