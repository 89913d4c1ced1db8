/*
 * Carries the parts of a one-shot upload through getters; toXml and toJson are not overridden, so
 * both return the empty base body.
 */
package net.obmevia.aws.api.entity;

/**
 * A small upload sent in one multipart request: the data, its file name, the parent folder id
 * and the URL-encoded attribute block (file is the local path of a file upload).
 */
public class DirectUploadRequest extends BaseApiRequest {
	/**
	 * data is kept by reference, not copied.
	 */
	private byte[] data;
	private String fileName;
	private String parentid;
	private String attribute;
	private String file;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getAttribute() {
		return attribute;
	}

	/**
	 * The attribute is stored as given, so the caller must URL-encode it before setting it.
	 */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getFile() {
		return file;
	}
}
