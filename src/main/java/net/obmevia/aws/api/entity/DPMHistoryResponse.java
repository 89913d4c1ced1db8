/*
 * Public fields over the shared status: a flag for further pages and the list of DPMApplication
 * items.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * Reply of the application history (JSON): one page of applications and whether more follow.
 */
public class DPMHistoryResponse extends ApiResponse {
	public boolean hasNext;
	public List<DPMApplication> applications;
}
