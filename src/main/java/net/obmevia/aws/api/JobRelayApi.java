/*
 * Sends a job submission to the relay service. The request is serialized to XML and appended to
 * the path, and the reply is read by a SubmitJob parser through the inherited response helper.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.SubmitJobRequest;
import net.obmevia.aws.api.entity.SubmitJobResponse;
import net.obmevia.aws.api.sax.SubmitJob;

import org.xml.sax.SAXException;

public class JobRelayApi extends BaseApi {
	private static final String TAG = "JobRelayApi";

	public JobRelayApi(String host, String token, boolean jsonFormat) {
		super(host, token, jsonFormat);
	}
	
	public SubmitJobResponse submitJob(SubmitJobRequest request) throws IOException, SAXException {
		String uri = "/jobrelay/submitjob/" + request.toXml();
		SubmitJob parser = new SubmitJob();
		
		return (SubmitJobResponse) super.getResponse(uri, parser);
	}
	
}
