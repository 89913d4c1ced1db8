/*
 * Client for the service gateway's member, token, device-binding and version endpoints. Most
 * methods turn the request into XML and call BaseApi.getResponse with a path under /member/, or
 * /navigate/ for fetchtoken, and a fresh SAX parser, then cast the result to that parser's
 * response type; a parser yielding another type ends in ClassCastException. The JSON calls use
 * getJsonResponse, while device binding and one-time secrets go through postAWSResponse or
 * putAWSResponse with the service name iam. No state is kept here beyond what BaseApi holds.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.AcquireTokenResponse;
import net.obmevia.aws.api.entity.BaseApiRequest;
import net.obmevia.aws.api.entity.DeviceBindingRequest;
import net.obmevia.aws.api.entity.DeviceBindingResponse;
import net.obmevia.aws.api.entity.DeviceBindingValidateRequest;
import net.obmevia.aws.api.entity.DeviceBindingValidateResponse;
import net.obmevia.aws.api.entity.FetchTokenResponse;
import net.obmevia.aws.api.entity.GetAccountInfoRequest;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetNicknamesRequest;
import net.obmevia.aws.api.entity.GetNicknamesResponse;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.ListMerchandiseRequest;
import net.obmevia.aws.api.entity.ListMerchandiseResponse;
import net.obmevia.aws.api.entity.ObtainTokenResponse;
import net.obmevia.aws.api.entity.OneTimeSecretValidateRequest;
import net.obmevia.aws.api.entity.OneTimeSecretValidateResponse;
import net.obmevia.aws.api.entity.ReleaseTokenRequest;
import net.obmevia.aws.api.entity.ReleaseTokenResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.entity.SearchMemberListResponse;
import net.obmevia.aws.api.entity.ServiceGatewayVersionRequest;
import net.obmevia.aws.api.entity.ServiceGatewayVersionResponse;
import net.obmevia.aws.api.entity.SetUserAgreementRequest;
import net.obmevia.aws.api.entity.SetUserAgreementResponse;
import net.obmevia.aws.api.entity.home.request.ListattachablememberRequest;
import net.obmevia.aws.api.entity.home.response.ListattachablememberResponse;
import net.obmevia.aws.api.sax.AcquireToken;
import net.obmevia.aws.api.sax.DeviceBindingInit;
import net.obmevia.aws.api.sax.DeviceBindingValidate;
import net.obmevia.aws.api.sax.FetchToken;
import net.obmevia.aws.api.sax.GetAccountInfo;
import net.obmevia.aws.api.sax.GetNicknames;
import net.obmevia.aws.api.sax.GetSharedToken;
import net.obmevia.aws.api.sax.ListMerchandise;
import net.obmevia.aws.api.sax.ObtainToken;
import net.obmevia.aws.api.sax.ReleaseToken;
import net.obmevia.aws.api.sax.RequestToken;
import net.obmevia.aws.api.sax.SearchMemberList;
import net.obmevia.aws.api.sax.ServiceGatewayVersion;
import net.obmevia.aws.api.sax.SetUserAgreement;
import net.obmevia.aws.api.sax.ValidateOneTimeSecret;
import net.obmevia.aws.api.sax.home.Listattachablemember;

import org.xml.sax.SAXException;

public class ServiceGatewayApi extends BaseApi {
	private static final String TAG = "ServiceGatewayApi";
	
	/**
	 * Uses getResponse without a scope argument, unlike the scoped form SearchServerApi calls;
	 * every XML call in this class does the same.
	 */
	public ListMerchandiseResponse ListMerchandise(ListMerchandiseRequest req) throws IOException, SAXException {
		ListMerchandiseResponse result = (ListMerchandiseResponse) super.getResponse("/member/listmerchandise/", req.toXml(), new ListMerchandise());
		return result;
	}
		
	public SetUserAgreementResponse SetUserAgreement(SetUserAgreementRequest req) throws IOException, SAXException {
		SetUserAgreementResponse result = (SetUserAgreementResponse) super.getResponse("/member/setuseragreement/", req.toXml(), new SetUserAgreement());
		return result;
	}	

	/**
	 * Takes the same RequestTokenRequest type as requestToken but posts to /member/acquiretoken/
	 * and parses with AcquireToken, so one request object can serve either endpoint.
	 */
	public AcquireTokenResponse acquireToken(RequestTokenRequest req) throws IOException, SAXException {
		AcquireTokenResponse result = (AcquireTokenResponse) super.getResponse("/member/acquiretoken/", req.toXml(), new AcquireToken());
		return result;
	}
	
	public GetAccountInfoResponse getAccountInfo(GetAccountInfoRequest req) throws IOException, SAXException {
		GetAccountInfoResponse result = (GetAccountInfoResponse) super.getResponse("/member/getinfo/", req.toXml(), new GetAccountInfo());
		return result;
	}	

	/**
	 * Declared to return RequestTokenResponse but casts to FetchTokenResponse, which compiles only
	 * because FetchTokenResponse is assignable to RequestTokenResponse; callers wanting
	 * fetch-specific fields must cast back.
	 */
	public RequestTokenResponse getFetchToken(BaseApiRequest req) throws IOException, SAXException {
		FetchTokenResponse result = (FetchTokenResponse) super.getResponse("/navigate/fetchtoken/", req.toXml(), new FetchToken());
		return result;
	}

	public GetNicknamesResponse getNicknamesResponse(GetNicknamesRequest req) throws IOException, SAXException {
		// The path has no trailing slash, unlike the other /member/ paths, and is sent as written.
		GetNicknamesResponse result = (GetNicknamesResponse) super.getResponse("/member/nicknames", req.toXml(), new GetNicknames());
		return result;
	}

	/**
	 * Accepts any BaseApiRequest, since only its toXml output is sent.
	 */
	public ObtainTokenResponse getObtainToken(BaseApiRequest req) throws IOException, SAXException {
		ObtainTokenResponse result = (ObtainTokenResponse) super.getResponse("/member/obtaintoken/", req.toXml(), new ObtainToken());
		return result;
	}
	public GetSharedTokenResponse getSharedToken(GetSharedTokenRequest req) throws IOException, SAXException {
		// As with the other token calls, the parser instance passed along fixes the response type,
		// here GetSharedToken.
		GetSharedTokenResponse result = (GetSharedTokenResponse) super.getResponse("/member/getsharedtoken/", req.toXml(), new GetSharedToken());
		return result;
	}

	public DeviceBindingResponse initDeviceBinding(DeviceBindingRequest req) throws IOException {
		// Sends the request as JSON with POST through the AWS helper, passing the service name iam
		// and the flag true unchanged.
		return (DeviceBindingResponse) super.postAWSResponse("/rest/mfa-device/init", req.toJson(), new DeviceBindingInit(), true, "iam");
	}	
	
	public ListattachablememberResponse listattachablemember(ListattachablememberRequest req) throws IOException, SAXException {
		ListattachablememberResponse result = (ListattachablememberResponse) super.getResponse("/member/listattachablemember/", req.toXml(), new Listattachablemember());
		return result;
	}

	public ReleaseTokenResponse releaseToken(ReleaseTokenRequest req) throws IOException, SAXException {
		ReleaseTokenResponse result = (ReleaseTokenResponse) super.getResponse("/member/releasetoken/", req.toXml(), new ReleaseToken());
		return result;
	}		
		
	public RequestTokenResponse requestToken(RequestTokenRequest req) throws IOException, SAXException {
		RequestTokenResponse result = (RequestTokenResponse) super.getResponse("/member/requesttoken/", req.toXml(), new RequestToken());
		return result;
	}
	public SearchMemberListResponse searchMemberListResponse(String req) throws IOException {
		// The caller supplies the JSON body as a ready string, which is sent without conversion or
		// checking.
		return (SearchMemberListResponse)super.getJsonResponse("/rest/member/list",req,new SearchMemberList(), true, false );
	}	

	
	public DeviceBindingValidateResponse validateDeviceBinding(DeviceBindingValidateRequest req) throws IOException {
		return (DeviceBindingValidateResponse) super.postAWSResponse("/rest/mfa-device/one-time-ticket/validate", req.toJson(), new DeviceBindingValidate(), true, "iam");
	}
	
	public OneTimeSecretValidateResponse validateOneTimeSecret(OneTimeSecretValidateRequest req) throws IOException {
		// Unlike the two device-binding calls, this one uses PUT through putAWSResponse, with the
		// same iam argument.
		return (OneTimeSecretValidateResponse) super.putAWSResponse("/rest/one-time-secret/validate", req.toJson(), new ValidateOneTimeSecret(), true, "iam");
	}

	public ServiceGatewayVersionResponse version(ServiceGatewayVersionRequest req) throws IOException {
		// Uses the four-argument getJsonResponse, while searchMemberListResponse uses the
		// five-argument form with an extra false.
		return(ServiceGatewayVersionResponse) super.getJsonResponse("/version", req.toJson(), new ServiceGatewayVersion(), true);
	}

	/**
	 * Only forwards the URL, path prefix and forceOnline flag to BaseApi; every request method
	 * above relies on that base configuration.
	 */
	public ServiceGatewayApi(String rest_server_url, String path_prefix, boolean forceOnline) {
		super(rest_server_url, path_prefix, forceOnline);
	}	
}
