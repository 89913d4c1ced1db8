/*
 * Reads a file history reply. Each history element becomes a HistoryFileInfo appended to the
 * response's list on close, and status and the owner fields outside those blocks are set by
 * readField.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;

/**
 * Reads the <gethistory> reply into a GetFileHistoryResponse.
 */
public class GetFileHistory extends ItemSaxHandler<HistoryFileInfo> {
	private final GetFileHistoryResponse response;

	public GetFileHistory() {
		this(new GetFileHistoryResponse());
	}

	private GetFileHistory(GetFileHistoryResponse response) {
		super(response, "history");
		this.response = response;
	}

	@Override
	protected HistoryFileInfo newItem() {
		return new HistoryFileInfo();
	}

	@Override
	protected void fillItem(HistoryFileInfo item, String name, String value) {
		fill(item, name, value);
	}

	@Override
	protected void addItem(HistoryFileInfo item) {
		// Items are added in the order their elements close, which keeps the reply's order.
		response.getFilehistory().add(item);
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// Unlisted names are ignored, because ItemSaxHandler's readField is replaced without a
		// super call.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("owner".equals(name)) {
			response.setOwner(value);
		} else if ("ownernickname".equals(name)) {
			response.setOwnerNickname(value);
		}
	}
}
