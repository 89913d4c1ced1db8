/*
 * Only <status> reaches the response; StatusSaxHandler drops the remaining elements.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.GetServiceAreaResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <getservicearea> reply into a GetServiceAreaResponse.
 */
public class GetServiceArea extends StatusSaxHandler {
	public GetServiceArea() {
		super(new GetServiceAreaResponse());
	}
}
