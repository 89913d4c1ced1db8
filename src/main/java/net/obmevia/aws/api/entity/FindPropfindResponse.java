package net.obmevia.aws.api.entity;

/**
 * The find reply: id of the entry found, its size in bytes, and its type (system.file, system.folder or system.notfound).
 */
public class FindPropfindResponse extends ApiResponse {
	private String id;
	private long size;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
