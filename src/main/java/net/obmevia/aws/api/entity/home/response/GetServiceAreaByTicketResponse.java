package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the GetServiceAreaByTicket call: only its status.
 */
public class GetServiceAreaByTicketResponse extends ApiResponse {
}
