package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the LoginByTicket call: only its status.
 */
public class LoginByTicketResponse extends ApiResponse {
}
