package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the Registration call: only its status.
 */
public class RegistrationResponse extends ApiResponse {
}
