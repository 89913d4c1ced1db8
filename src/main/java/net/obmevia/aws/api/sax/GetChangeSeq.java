/*
 * Reads a change-sequence reply. Status is parsed as an int and changeseq is kept as text in a
 * GetChangeSeqResponse; other elements are ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetChangeSeqResponse;

/**
 * Reads the <getchangeseq> reply into a GetChangeSeqResponse.
 */
public class GetChangeSeq extends StatusSaxHandler {
	private final GetChangeSeqResponse response;

	public GetChangeSeq() {
		this(new GetChangeSeqResponse());
	}

	private GetChangeSeq(GetChangeSeqResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("changeseq".equals(name)) {
			response.setChangeSeq(value);
		}
	}
}
