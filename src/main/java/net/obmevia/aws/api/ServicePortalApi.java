/*
 * Maps each service-portal operation onto one call to the inherited BaseApi request helpers,
 * fixing the endpoint path, the body format and the handler object that turns the reply into a
 * typed response. Request entities are serialized with toXml or toJson. The member, hardware,
 * server and sharecode endpoints mostly send XML, the in-app billing product endpoints send JSON
 * with an explicit HTTP verb, and the REST member and system endpoints go through the AWS-style
 * helpers tagged "iam". Each result is cast to the method's response type, so a helper returning
 * another type would throw ClassCastException. This class keeps no fields of its own beyond a log
 * tag.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obmevia.aws.api.entity.AccumulatePrivilegeRequest;
import net.obmevia.aws.api.entity.AccumulatePrivilegeResponse;
import net.obmevia.aws.api.entity.AcquireServiceGatewayRequest;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.AttachableAreaHeartBeatResponse;
import net.obmevia.aws.api.entity.AuthorizeAttachableAreaUserResponse;
import net.obmevia.aws.api.entity.BaseApiRequest;
import net.obmevia.aws.api.entity.ChangePasswordRequest;
import net.obmevia.aws.api.entity.ChangePasswordResponse;
import net.obmevia.aws.api.entity.GetCountryInfoListRequest;
import net.obmevia.aws.api.entity.GetCountryInfoListResponse;
import net.obmevia.aws.api.entity.GetRelayResponse;
import net.obmevia.aws.api.entity.GetServerTimeRequest;
import net.obmevia.aws.api.entity.GetServerTimeResponse;
import net.obmevia.aws.api.entity.GetUserStateRequest;
import net.obmevia.aws.api.entity.GetUserStateResponse;
import net.obmevia.aws.api.entity.HasPrivilegeRequest;
import net.obmevia.aws.api.entity.HasPrivilegeResponse;
import net.obmevia.aws.api.entity.IABCreateOrderRequest;
import net.obmevia.aws.api.entity.IABCreateOrderResponse;
import net.obmevia.aws.api.entity.IABProductListRequest;
import net.obmevia.aws.api.entity.IABProductListResponse;
import net.obmevia.aws.api.entity.IABUpdateOrderRequest;
import net.obmevia.aws.api.entity.IABUpdateOrderResponse;
import net.obmevia.aws.api.entity.InitAttachableAreaResponse;
import net.obmevia.aws.api.entity.InviteToAttachableAreaResponse;
import net.obmevia.aws.api.entity.KeycloakHostResponse;
import net.obmevia.aws.api.entity.ListAttachableAreaResponse;
import net.obmevia.aws.api.entity.NewregisterRequest;
import net.obmevia.aws.api.entity.NewregisterResponse;
import net.obmevia.aws.api.entity.OIDCBindRequest;
import net.obmevia.aws.api.entity.OIDCBindResponse;
import net.obmevia.aws.api.entity.OIDCLoginRequest;
import net.obmevia.aws.api.entity.OIDCLoginResponse;
import net.obmevia.aws.api.entity.OIDCRegisterRequest;
import net.obmevia.aws.api.entity.OIDCRegisterResponse;
import net.obmevia.aws.api.entity.RegisterRequest;
import net.obmevia.aws.api.entity.RegisterResponse;
import net.obmevia.aws.api.entity.RejectAttachableAreaInvitationResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;
import net.obmevia.aws.api.entity.ResendRegistrationEmailResponse;
import net.obmevia.aws.api.entity.SelfActivationRequest;
import net.obmevia.aws.api.entity.SelfActivationResponse;
import net.obmevia.aws.api.entity.ToCompactFormRequest;
import net.obmevia.aws.api.entity.ToCompactFormResponse;
import net.obmevia.aws.api.entity.ToNormalFormRequest;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.api.entity.UpdateConsentTermsRequest;
import net.obmevia.aws.api.entity.UpdateConsentTermsResponse;
import net.obmevia.aws.api.entity.UpdateLoginRequest;
import net.obmevia.aws.api.entity.UpdateLoginResponse;
import net.obmevia.aws.api.sax.AccumulatePrivilege;
import net.obmevia.aws.api.sax.AcquireServiceGateway;
import net.obmevia.aws.api.sax.AttachableAreaHeartBeat;
import net.obmevia.aws.api.sax.AuthorizeAttachableAreaUser;
import net.obmevia.aws.api.sax.ChangePassword;
import net.obmevia.aws.api.sax.GetCountryInfoList;
import net.obmevia.aws.api.sax.GetRelay;
import net.obmevia.aws.api.sax.GetServerTime;
import net.obmevia.aws.api.sax.GetUserState;
import net.obmevia.aws.api.sax.HasPrivilege;
import net.obmevia.aws.api.sax.IABCreateOrder;
import net.obmevia.aws.api.sax.IABProductList;
import net.obmevia.aws.api.sax.IABUpdateOrder;
import net.obmevia.aws.api.sax.InitAttachableArea;
import net.obmevia.aws.api.sax.InviteToAttachableArea;
import net.obmevia.aws.api.sax.ListAttachableArea;
import net.obmevia.aws.api.sax.NewRegister;
import net.obmevia.aws.api.sax.OIDCBind;
import net.obmevia.aws.api.sax.OIDCLogin;
import net.obmevia.aws.api.sax.OIDCRegister;
import net.obmevia.aws.api.sax.Register;
import net.obmevia.aws.api.sax.RejectAttachableAreaInvitation;
import net.obmevia.aws.api.sax.RequestServiceGateway;
import net.obmevia.aws.api.sax.ResendRegistrationEmail;
import net.obmevia.aws.api.sax.SelfActivation;
import net.obmevia.aws.api.sax.ToCompactForm;
import net.obmevia.aws.api.sax.ToNormalForm;
import net.obmevia.aws.api.sax.UpdateConsentterms;
import net.obmevia.aws.api.sax.UpdateLogin;

import org.xml.sax.SAXException;

public class ServicePortalApi extends BaseApi {
    private static final String TAG = "ServicePortalApi";

    /**
     * Server URL, access token and debug flag all go straight to BaseApi; nothing else is set
     * here.
     */
    public ServicePortalApi(String ServerUrl, String AccessToken,
			boolean isDebug) {
	super(ServerUrl, AccessToken, isDebug);
    }

    /**
     * Sends the request as XML to the accumulate-privilege path, and the AccumulatePrivilege
     * handler builds the reply; IOException or SAXException from the helper propagates to the
     * caller.
     */
    public AccumulatePrivilegeResponse AccumulatePrivilege(AccumulatePrivilegeRequest req) throws IOException, SAXException {
	return (AccumulatePrivilegeResponse) super.getResponse("/member/accumulateprivilege/", req.toXml(), new AccumulatePrivilege());
    }

    /**
     * Unlike the XML endpoints, the country list is posted as JSON through getPostJsonResponse;
     * only IOException is declared, so that helper cannot raise a checked SAXException here.
     */
    public GetCountryInfoListResponse GetCountryInfoList(GetCountryInfoListRequest req) throws IOException {
	return (GetCountryInfoListResponse) super.getPostJsonResponse("/system/listcountryinfo/", req.toJson(), new GetCountryInfoList(), true);
    }

    public HasPrivilegeResponse HasPrivilege(HasPrivilegeRequest req) throws IOException, SAXException {
	return (HasPrivilegeResponse) super.getResponse("/hardware/hasprivilege/", req.toXml(), new HasPrivilege());
    }

    /**
     * Uses the same JSON post helper and trailing true flag as GetCountryInfoList.
     */
    public UpdateConsentTermsResponse UpdateConsentTerms(UpdateConsentTermsRequest req) throws IOException {
	return (UpdateConsentTermsResponse) super.getPostJsonResponse("/member/updateconsentterms/", req.toJson(), new UpdateConsentterms(), true);
    }

    public AcquireServiceGatewayResponse acquireServiceGateway(AcquireServiceGatewayRequest req) throws IOException, SAXException {
	return (AcquireServiceGatewayResponse) super.getResponse("/member/acquireservicegateway/", req.toXml(), new AcquireServiceGateway());
    }

    /**
     * Heartbeat, authorize, init, invite, list and reject for attachable areas all take a plain
     * BaseApiRequest, so the caller decides what goes into the XML body.
     */
    public AttachableAreaHeartBeatResponse attachableAreaHeartBeat(BaseApiRequest req) throws IOException, SAXException {
	return (AttachableAreaHeartBeatResponse) super.getResponse("/member/attachableareaheartbeat/", req.toXml(), new AttachableAreaHeartBeat());
    }

    public AuthorizeAttachableAreaUserResponse authorizeAttachableAreaUser(BaseApiRequest req) throws IOException, SAXException {
	return (AuthorizeAttachableAreaUserResponse) super.getResponse("/member/authorizeattachableareauser/", req.toXml(), new AuthorizeAttachableAreaUser());
    }

    public ChangePasswordResponse changePassword(ChangePasswordRequest req) throws IOException, SAXException {
	return (ChangePasswordResponse) super.getResponse("/member/changepassword/", req.toXml(), new ChangePassword());
    }

    /**
     * Creates an order by sending JSON with an explicit POST to the payment path; updateOrder
     * reuses the same path with PATCH, so only the verb tells the two operations apart. The other
     * positional arguments ("asc", false, true, null, "JSON") are identical across all three
     * in-app billing calls.
     */
    public IABCreateOrderResponse createOrder(IABCreateOrderRequest req) throws IOException, SAXException {
	return (IABCreateOrderResponse) super.getResponse("/api/product/payment/", "POST", "asc", false, true, null, req.toJson(), "JSON", new IABCreateOrder());
    }

    /**
     * Overrides only to delegate; the azs list passes to the inherited lookup unchanged.
     */
    @Override
    public KeycloakHostResponse getKeycloakHost(ArrayList<String> azs) {
	return super.getKeycloakHost(azs);
    }

    /**
     * Calls the REST relay path with relayHost in the argument position where getUserState passes
     * its access token, null for the argument map, and the same "iam" tag as the other REST calls.
     */
    public GetRelayResponse getRelay(String relayHost) throws IOException {
	return (GetRelayResponse) super.getAWSResponse("/rest/system/relay/", relayHost, null, new GetRelay(), true, "iam");
    }

    public GetServerTimeResponse getServerTime(GetServerTimeRequest req) throws IOException, SAXException {
	// The serialized request is appended to the path instead of being passed as a separate body,
	// using the two-argument getResponse; register and updateLogin build their URL the same way.
	return (GetServerTimeResponse) super.getResponse("/server/getservertime/" + req.toXml(), new GetServerTime());
    }

    /**
     * The accessToken parameter goes to getAWSResponse directly and is separate from
     * req.accesstoken, which only travels inside the argument map.
     */
    public GetUserStateResponse getUserState(String accessToken, GetUserStateRequest req) throws IOException {
	// Each argument name maps to a one-element list, and a null or empty field leaves its key out.
	// Example: host "h1" with accesstoken "" gives {host=[h1]}; with both null the map is empty
	// but still not null.
	Map<String, ArrayList<String>> arguments = new HashMap<String, ArrayList<String>>();
	if (req.host != null && !req.host.isEmpty()) {
	    ArrayList<String> host = new ArrayList<String>();
	    host.add(req.host);
	    arguments.put("host", host);
	}
	if (req.accesstoken != null && !req.accesstoken.isEmpty()) {
	    ArrayList<String> accesstoken = new ArrayList<String>();
	    accesstoken.add(req.accesstoken);
	    arguments.put("accesstoken", accesstoken);
	}
	return (GetUserStateResponse) super.getAWSResponse("/rest/member/userstate/", accessToken, arguments, new GetUserState(), true, "iam");
    }

    public InitAttachableAreaResponse initAttachableArea(BaseApiRequest req) throws IOException, SAXException {
	return (InitAttachableAreaResponse) super.getResponse("/member/initattachablearea/", req.toXml(), new InitAttachableArea());
    }

    public InviteToAttachableAreaResponse inviteToAttachableArea(BaseApiRequest req) throws IOException, SAXException {
	return (InviteToAttachableAreaResponse) super.getResponse("/member/invitetoattachablearea/", req.toXml(), new InviteToAttachableArea());
    }

    public ListAttachableAreaResponse listAttachableArea(BaseApiRequest req) throws IOException, SAXException {
	return (ListAttachableAreaResponse) super.getResponse("/member/listattachablearea/", req.toXml(), new ListAttachableArea());
    }

    /**
     * Lists products with the same POST-with-JSON form as createOrder, aimed at the
     * listwithplatform path.
     */
    public IABProductListResponse listIABProduct(IABProductListRequest req) throws IOException, SAXException {
	return (IABProductListResponse) super.getResponse("/api/product/listwithplatform/", "POST", "asc", false, true, null, req.toJson(), "JSON", new IABProductList());
    }

    /**
     * isPlainText and iPValid are handed straight to the five-argument getResponse; this class
     * does not inspect them.
     */
    public NewregisterResponse newRegister(NewregisterRequest req, boolean isPlainText, boolean iPValid) throws IOException, SAXException {
	return (NewregisterResponse) super.getResponse("/member/newregister/", req.toXml(), new NewRegister(), isPlainText, iPValid);
    }

    /**
     * host is concatenated after the trailing slash, so host "abc" targets
     * "/rest/member/bind/abc", and a null host would produce "/rest/member/bind/null". The JSON
     * body is sent through putAWSResponse.
     */
    public OIDCBindResponse oidcBind(OIDCBindRequest req, String host) throws IOException {
	String body = req.toJson();
	return (OIDCBindResponse) super.putAWSResponse("/rest/member/bind/" + host, body, new OIDCBind(), true, "iam");
    }

    /**
     * Login also goes through putAWSResponse but adds no host suffix to the path, unlike bind and
     * register.
     */
    public OIDCLoginResponse oidcLogin(OIDCLoginRequest req) throws IOException {
	return (OIDCLoginResponse) super.putAWSResponse("/rest/member/login/", req.toJson(), new OIDCLogin(), true, "iam");
    }

    /**
     * Builds the path with the same host suffix as oidcBind but sends it with postAWSResponse
     * instead of putAWSResponse.
     */
    public OIDCRegisterResponse oidcRegister(OIDCRegisterRequest req, String host) throws IOException {
	String body = req.toJson();
	return (OIDCRegisterResponse) super.postAWSResponse("/rest/member/register/" + host, body, new OIDCRegister(), true, "iam");
    }

    /**
     * As in getServerTime, the XML text becomes part of the path string.
     */
    public RegisterResponse register(RegisterRequest req) throws IOException, SAXException {
	return (RegisterResponse) super.getResponse("/member/register/" + req.toXml(), new Register());
    }

    public RejectAttachableAreaInvitationResponse rejectAttachableAreaInvitation(BaseApiRequest req) throws IOException, SAXException {
	return (RejectAttachableAreaInvitationResponse) super.getResponse("/member/rejectattachableareainvitation/", req.toXml(), new RejectAttachableAreaInvitation());
    }

    public RequestServiceGatewayResponse requestServiceGateway(RequestServiceGatewayRequest req) throws IOException, SAXException {
	return (RequestServiceGatewayResponse) super.getResponse("/member/requestservicegateway/", req.toXml(), new RequestServiceGateway());
    }

    public ResendRegistrationEmailResponse resendRegistrationEmail(ResendRegistrationEmailRequest req) throws IOException, SAXException {
	return (ResendRegistrationEmailResponse) super.getResponse("/member/resendregistrationemail/", req.toXml(), new ResendRegistrationEmail());
    }

    public SelfActivationResponse selfActivation(SelfActivationRequest req) throws IOException, SAXException {
	return (SelfActivationResponse) super.getResponse("/member/selfactivation/", req.toXml(), new SelfActivation());
    }

    /**
     * toCompactForm and toNormalForm hit the paired sharecode paths with XML bodies, each with its
     * own handler.
     */
    public ToCompactFormResponse toCompactForm(ToCompactFormRequest req) throws IOException, SAXException {
	return (ToCompactFormResponse) super.getResponse("/sharecode/tocompactform/", req.toXml(), new ToCompactForm());
    }

    public ToNormalFormResponse toNormalForm(ToNormalFormRequest req) throws IOException, SAXException {
	return (ToNormalFormResponse) super.getResponse("/sharecode/tonormalform/", req.toXml(), new ToNormalForm());
    }

    /**
     * Like register, the XML is appended directly after the trailing slash of the path.
     */
    public UpdateLoginResponse updateLogin(UpdateLoginRequest req) throws IOException, SAXException {
	return (UpdateLoginResponse) super.getResponse("/member/updatelogin/" + req.toXml(), new UpdateLogin());
    }

    /**
     * Shares the payment path and argument layout with createOrder, differing only in PATCH and
     * the IABUpdateOrder handler.
     */
    public IABUpdateOrderResponse updateOrder(IABUpdateOrderRequest req) throws IOException, SAXException {
	return (IABUpdateOrderResponse) super.getResponse("/api/product/payment/", "PATCH", "asc", false, true, null, req.toJson(), "JSON", new IABUpdateOrder());
    }

}
