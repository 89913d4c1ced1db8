/*
 * Posts one message to a named queue through the job-relay client and returns its response. The
 * request carries only the queue and message; it takes no token or user id from the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.JobRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SubmitJobRequest;

import org.xml.sax.SAXException;

public class SubmitJobHelper extends BaseHelper {
	
	private String queue;
	private String message;

	public SubmitJobHelper(String queue,String message) {
		this.queue = queue;
		this.message = message;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {
		SubmitJobRequest submitJobRequest = new SubmitJobRequest(queue, message);
		// The relay address is read directly from the config's jobRelay field, not through a
		// getter.
		JobRelayApi jobRelayApi = new JobRelayApi(config.jobRelay,"https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = jobRelayApi.submitJob(submitJobRequest);
		return res;
	}

}
