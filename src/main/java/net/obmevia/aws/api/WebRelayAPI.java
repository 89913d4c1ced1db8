/*
 * Builds each web relay address and hands it to a BaseApi helper: XML bodies for init, finish and
 * video progress, a byte stream for resume, a multipart form for direct uploads, and JSON for
 * conversion and version. Most addresses take the session id from the static ApiCookies.sid
 * through query, so that value must be set before those calls. resumeBinaryUpload instead reads
 * the id from its request.
 */
package net.obmevia.aws.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.FileConvertFormatRequest;
import net.obmevia.aws.api.entity.FileConvertFormatResponse;
import net.obmevia.aws.api.entity.FinishBinaryUploadRequest;
import net.obmevia.aws.api.entity.FinishBinaryUploadResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadRequest;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;
import net.obmevia.aws.api.entity.ResumeBinaryUploadRequest;
import net.obmevia.aws.api.entity.ResumeBinaryUploadResponse;
import net.obmevia.aws.api.entity.VideoConvertProgressRequest;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;
import net.obmevia.aws.api.entity.WebRelayVersionRequest;
import net.obmevia.aws.api.entity.WebRelayVersionResponse;
import net.obmevia.aws.api.sax.DirectUpload;
import net.obmevia.aws.api.sax.FileConvertFormat;
import net.obmevia.aws.api.sax.FinishBinaryUpload;
import net.obmevia.aws.api.sax.InitBinaryUpload;
import net.obmevia.aws.api.sax.ResumeBinaryUpload;
import net.obmevia.aws.api.sax.VideoConvertProgress;
import net.obmevia.aws.api.sax.WebRelayVersion;

import org.xml.sax.SAXException;

/**
 * Calls to the web relay, which holds the file contents: the three-step binary upload (init,
 * resume, finish), direct uploads of small data, format conversion and its progress.
 */
public class WebRelayAPI extends BaseApi {
	public WebRelayAPI(String host, String proxy, boolean isPrivate) {
		super(host, proxy, isPrivate);
	}

	public WebRelayAPI(String host, boolean isPrivate) {
		super(host, isPrivate);
	}

	/** "?dis=<sid>", plus "&igw=1" for a group-aware (groupware) target. */
	private static String query(int isGroupAware) {
		// Any value but 1 leaves the flag off: with sid "s1", query(1) gives "?dis=s1&igw=1" and
		// query(0) gives "?dis=s1". Because it starts with "?", callers append more parameters
		// with "&".
		return "?dis=" + ApiCookies.sid + (isGroupAware == 1 ? "&igw=1" : "");
	}

	public InitBinaryUploadResponse initBinaryUpload(InitBinaryUploadRequest req, int isGroupAware) throws IOException, SAXException {
		return (InitBinaryUploadResponse) super.getResponse("/webrelay/initbinaryupload/" + query(isGroupAware), req.toXml(), new InitBinaryUpload());
	}

	/**
	 * Sends the file's bytes from the request's offset; listener hears the percent sent.
	 */
	public ResumeBinaryUploadResponse resumeBinaryUpload(ResumeBinaryUploadRequest req, InputStream data, long size,
			int isGroupAware, int isAutoUpload, ProgressListener listener) throws IOException, SAXException {
		// Token, transaction id and session id come from the request and are joined without
		// encode, so they must hold only characters valid in a query; au=1 is added only when
		// isAutoUpload is 1.
		String uri = "/webrelay/resumebinaryupload/?tk=" + req.getToken() + "&tx=" + req.getTransactionId()
				+ "&dis=" + req.getSID() + (isGroupAware == 1 ? "&igw=1" : "") + (isAutoUpload == 1 ? "&au=1" : "");
		// The request's offset and size go to streamUpload unchanged; nothing here checks that the
		// offset lies within size.
		return (ResumeBinaryUploadResponse) super.streamUpload(uri, data, req.getOffset(), size, listener, new ResumeBinaryUpload());
	}

	public FinishBinaryUploadResponse finishBinaryUpload(FinishBinaryUploadRequest req, int isGroupAware) throws IOException, SAXException {
		return (FinishBinaryUploadResponse) super.getResponse("/webrelay/finishbinaryupload/" + query(isGroupAware), req.toXml(), new FinishBinaryUpload());
	}

	/**
	 * Uploads the request's data as a file named fileName under parentid (multipart, fields pa, at,
	 * rn, then the file part).
	 */
	public DirectUploadResponse directDataUpload(DirectUploadRequest req, ApiConfig config) throws IOException, SAXException {
		// Only this call builds a full https URL from host, since multipartUpload is given the
		// whole URL; the token sits in the path before the query.
		String url = "https://" + host + "/webrelay/directupload/" + config.getToken() + "/" + query(0);
		// LinkedHashMap keeps fields in the order they are put; a null attribute leaves at out
		// rather than sending it empty.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("pa", req.getParentid());
		if (req.getAttribute() != null) {
			fields.put("at", req.getAttribute());
		}
		// The name goes as UTF-8 bytes in Base64 without line breaks, then escaped by encode,
		// while the raw name still names the file part.
		fields.put("rn", encode(android.util.Base64.encodeToString(req.getFileName().getBytes("UTF-8"), android.util.Base64.NO_WRAP)));
		return (DirectUploadResponse) super.multipartUpload(url, fields, req.getFileName(), new ByteArrayInputStream(req.getData()), new DirectUpload());
	}

	public FileConvertFormatResponse convertFormat(FileConvertFormatRequest req, ApiConfig config, String fileId, int version) throws IOException {
		// With token T, sid s1, fileId 7 and version 2 the path is
		// /webrelay/convertformat/T/?dis=s1&fi=7&ve=2; fileId is not encoded.
		String uri = "/webrelay/convertformat/" + config.getToken() + "/" + query(0) + "&fi=" + fileId + "&ve=" + version;
		return (FileConvertFormatResponse) super.getPostJsonResponse(uri, req.toJson(), new FileConvertFormat(), true);
	}

	public VideoConvertProgressResponse getVideoConvertProgress(VideoConvertProgressRequest req, ApiConfig config) throws IOException, SAXException {
		String uri = "/webrelay/getvideoconvertprogress/" + config.getToken() + "/" + query(0);
		return (VideoConvertProgressResponse) super.getResponse(uri, req.toXml(), new VideoConvertProgress());
	}

	public WebRelayVersionResponse version(WebRelayVersionRequest req) throws IOException {
		return (WebRelayVersionResponse) super.getJsonResponse("/webrelay/version", req.toJson(), new WebRelayVersion(), true);
	}
}
