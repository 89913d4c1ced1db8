/*
 * Callbacks that ApiCall invokes on the main thread, with the caller's key.
 */
package com.brireria.webstorage.util;

import net.obmevia.aws.api.entity.ApiResponse;

public interface ApiListener {

	void onSuccess(String key, ApiResponse response);
	void onFail(String key, ApiResponse response);
	
}
