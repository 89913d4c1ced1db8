/*
 * Holds the folder change sequence as text, unparsed, in whatever form the reply carried.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetChangeSeq call.
 */
public class GetChangeSeqResponse extends ApiResponse {
	private String changeseq;

	public String getChangeSeq() {
		return changeseq;
	}

	public void setChangeSeq(String changeseq) {
		this.changeseq = changeseq;
	}
}
