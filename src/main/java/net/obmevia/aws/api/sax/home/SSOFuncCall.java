/*
 * Relies wholly on StatusSaxHandler, so only <status> is stored and the rest is dropped.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.SSOFuncCallResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <ssofunccall> reply into a SSOFuncCallResponse.
 */
public class SSOFuncCall extends StatusSaxHandler {
	public SSOFuncCall() {
		super(new SSOFuncCallResponse());
	}
}
