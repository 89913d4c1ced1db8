package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the PnsSendMsg call: only its status.
 */
public class PnsSendMsgResponse extends ApiResponse {
}
