/*
 * Plain public fields read and written directly; createdDttmMillis is a long and the rest are
 * strings, as received.
 */
package net.obmevia.aws.api.entity;

/**
 * One file-sharing application of the history list (JSON); filename is Base64.
 */
public class DPMApplication {
	public String id;
	public String srcFileId;
	public String filename;
	public String type;
	public String state;
	public long createdDttmMillis;
}
