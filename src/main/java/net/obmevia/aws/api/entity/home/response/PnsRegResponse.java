package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the PnsReg call: only its status.
 */
public class PnsRegResponse extends ApiResponse {
}
