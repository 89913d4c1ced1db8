package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the SSOFuncCall call: only its status.
 */
public class SSOFuncCallResponse extends ApiResponse {
}
