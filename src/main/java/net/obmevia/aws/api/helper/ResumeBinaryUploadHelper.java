/*
 * Streams the upload content to the web relay from the given offset within the transaction,
 * reading from the caller's InputStream. The token, transaction id and offset go into a request
 * that also carries the session id, read from static ApiCookies state. An optional listener
 * receives percent updates tagged with the item index and file name.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.io.InputStream;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.BaseApi;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ResumeBinaryUploadRequest;

import org.xml.sax.SAXException;

/**
 * Step 2 of a binary upload: sends the content from the offset init reported, telling the
 * listener the percent sent.
 */
public class ResumeBinaryUploadHelper extends BaseWebHelper {
	/** Told the progress of the upload item upidx (file fileName) in whole percent. */
	public interface UploadTaskListener {
		/**
		 * The percent value comes straight from BaseApi's progress callback; this interface only
		 * adds the item index and the file name.
		 */
		void onProgress(long upidx, String fileName, int percent);
	}

	private String token;
	private long upidx;
	private String fileName;
	private long size;
	private String transId;
	private long offset;
	private int isGroupAware;
	private int isAutoUpload;
	private InputStream data;
	private UploadTaskListener listener;

	public ResumeBinaryUploadHelper(String token, long upidx, String fileName, long size, String transId, long offset,
			int isGroupAware, int isAutoUpload, InputStream data) {
		this.token = token;
		this.upidx = upidx;
		this.fileName = fileName;
		this.size = size;
		this.transId = transId;
		this.offset = offset;
		this.isGroupAware = isGroupAware;
		this.isAutoUpload = isAutoUpload;
		this.data = data;
	}

	/**
	 * Must be called before process, because doApi reads the listener only while building the
	 * request.
	 */
	public void setUploadTaskListener(UploadTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		ResumeBinaryUploadRequest request = new ResumeBinaryUploadRequest();
		request.setToken(token);
		request.setTransactionId(transId);
		request.setOffset(offset);
		// The session id is read from the static ApiCookies field at call time, so whatever value
		// it holds then is sent.
		request.setSID(ApiCookies.sid);
		BaseApi.ProgressListener progress = null;
		// With no listener, a null progress listener is passed and no progress is reported.
		if (listener != null) {
			progress = new BaseApi.ProgressListener() {
				public void onProgress(int percent) {
					listener.onProgress(upidx, fileName, percent);
				}
			};
		}
		return new WebRelayAPI(config.getWebRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate)
				.resumeBinaryUpload(request, data, size, isGroupAware, isAutoUpload, progress);
	}
}
