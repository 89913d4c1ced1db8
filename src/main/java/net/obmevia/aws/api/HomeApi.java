/*
 * Turns each request object into XML and sends it to a fixed server path under /aae/ through the
 * inherited getResponse method. A fresh SAX handler matching that path goes along with it, and the
 * result comes back as the matching response type. Every method follows the same three steps:
 * serialize with request.toXml(), call getResponse with the path, body and handler, then cast the
 * returned object. No state is kept here beyond what the constructor passes to BaseApi, so the
 * methods can be called in any order.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.BaseApiRequest;
import net.obmevia.aws.api.entity.home.request.GetServiceAreaRequest;
import net.obmevia.aws.api.entity.home.response.CreatePinResponse;
import net.obmevia.aws.api.entity.home.response.FriendAclListResponse;
import net.obmevia.aws.api.entity.home.response.FriendAclUpdateResponse;
import net.obmevia.aws.api.entity.home.response.GetServiceAreaByTicketResponse;
import net.obmevia.aws.api.entity.home.response.GetServiceAreaResponse;
import net.obmevia.aws.api.entity.home.response.GetWebPathResponse;
import net.obmevia.aws.api.entity.home.response.GetssoFlagResponse;
import net.obmevia.aws.api.entity.home.response.HomeLoginResponse;
import net.obmevia.aws.api.entity.home.response.HomeLogoutResponse;
import net.obmevia.aws.api.entity.home.response.KeepAliveNICResponse;
import net.obmevia.aws.api.entity.home.response.KeepAliveResponse;
import net.obmevia.aws.api.entity.home.response.ListProfileResponse;
import net.obmevia.aws.api.entity.home.response.LoginByTicketResponse;
import net.obmevia.aws.api.entity.home.response.PnsRegResponse;
import net.obmevia.aws.api.entity.home.response.PnsSendMsgResponse;
import net.obmevia.aws.api.entity.home.response.QueryFriendResponse;
import net.obmevia.aws.api.entity.home.response.QueryPinResponse;
import net.obmevia.aws.api.entity.home.response.RegistrationResponse;
import net.obmevia.aws.api.entity.home.response.SSOFuncCallResponse;
import net.obmevia.aws.api.entity.home.response.UnregisterDeviceResponse;
import net.obmevia.aws.api.entity.home.response.UpdateProfileResponse;
import net.obmevia.aws.api.entity.home.response.UpdateiceinfoResponse;
import net.obmevia.aws.api.entity.home.response.UserBindToDeviceListResponse;
import net.obmevia.aws.api.entity.home.response.UserBindToDeviceUpdateResponse;
import net.obmevia.aws.api.entity.home.response.WakeupDeviceResponse;
import net.obmevia.aws.api.sax.home.CreatePin;
import net.obmevia.aws.api.sax.home.FriendAclList;
import net.obmevia.aws.api.sax.home.FriendAclUpdate;
import net.obmevia.aws.api.sax.home.GetServiceArea;
import net.obmevia.aws.api.sax.home.GetServiceAreaByTicket;
import net.obmevia.aws.api.sax.home.GetWebPath;
import net.obmevia.aws.api.sax.home.GetssoFlag;
import net.obmevia.aws.api.sax.home.HomeLogin;
import net.obmevia.aws.api.sax.home.HomeLogout;
import net.obmevia.aws.api.sax.home.KeepAlive;
import net.obmevia.aws.api.sax.home.KeepAliveNIC;
import net.obmevia.aws.api.sax.home.ListProfile;
import net.obmevia.aws.api.sax.home.LoginByTicket;
import net.obmevia.aws.api.sax.home.PnsReg;
import net.obmevia.aws.api.sax.home.PnsSendMsg;
import net.obmevia.aws.api.sax.home.QueryFriend;
import net.obmevia.aws.api.sax.home.QueryPin;
import net.obmevia.aws.api.sax.home.Registration;
import net.obmevia.aws.api.sax.home.SSOFuncCall;
import net.obmevia.aws.api.sax.home.UnregisterDevice;
import net.obmevia.aws.api.sax.home.UpdateProfile;
import net.obmevia.aws.api.sax.home.Updateiceinfo;
import net.obmevia.aws.api.sax.home.UserBindToDeviceList;
import net.obmevia.aws.api.sax.home.UserBindToDeviceUpdate;
import net.obmevia.aws.api.sax.home.WakeupDevice;

import org.xml.sax.SAXException;

/**
 * Acts as a thin façade over BaseApi in which each public method pairs one endpoint path with one
 * parser class and one response class. Adding an endpoint means keeping these three in step,
 * because nothing but the cast at the end checks that they match.
 */
public class HomeApi extends BaseApi {

	/**
	 * Passes the remote URL and the SSL flag to BaseApi unchanged; every method below relies on
	 * that base state to reach the server.
	 */
	public HomeApi(String remoteUrl, boolean ssl) {
		super(remoteUrl, ssl);
	}

	/**
	 * The request is serialized with toXml() before getResponse runs, so a null request throws a
	 * NullPointerException here and nothing is sent. The CreatePin handler is created anew on each
	 * call, so no parser instance is shared between calls.
	 */
	public CreatePinResponse createPin(BaseApiRequest request)
			throws IOException, SAXException {
		// The cast only succeeds if getResponse returns the object the CreatePin handler builds;
		// any other type raises a ClassCastException at run time rather than at compile time.
		return (CreatePinResponse) super.getResponse(
				"/aae/createpin",
				request.toXml(),
				new CreatePin());
	}

	public FriendAclListResponse friendAclList(BaseApiRequest request)
			throws IOException, SAXException {
		return (FriendAclListResponse) super.getResponse(
				"/aae/friendacl_list",
				request.toXml(),
				new FriendAclList());
	}

	public FriendAclUpdateResponse friendAclUpdate(BaseApiRequest request)
			throws IOException, SAXException {
		return (FriendAclUpdateResponse) super.getResponse(
				"/aae/friendacl_update",
				request.toXml(),
				new FriendAclUpdate());
	}

	/**
	 * Unlike its neighbours, this method takes the narrower GetServiceAreaRequest type, so a plain
	 * BaseApiRequest will not compile here even though only toXml() is used.
	 */
	public GetServiceAreaResponse getServiceArea(GetServiceAreaRequest request)
			throws IOException, SAXException {
		return (GetServiceAreaResponse) super.getResponse(
				"/aae/getservicearea",
				request.toXml(),
				new GetServiceArea());
	}

	/**
	 * Sends the same kind of lookup as getServiceArea but to the separate getserviceareabyticket
	 * path, with its own parser and response type.
	 */
	public GetServiceAreaByTicketResponse getServiceAreaByTicket(
			BaseApiRequest request) throws IOException, SAXException {
		return (GetServiceAreaByTicketResponse) super.getResponse(
				"/aae/getserviceareabyticket",
				request.toXml(),
				new GetServiceAreaByTicket());
	}

	public GetWebPathResponse getWebPath(BaseApiRequest request)
			throws IOException, SAXException {
		return (GetWebPathResponse) super.getResponse(
				"/aae/getwebpath",
				request.toXml(),
				new GetWebPath());
	}

	public GetssoFlagResponse getssoFlag(BaseApiRequest request)
			throws IOException, SAXException {
		return (GetssoFlagResponse) super.getResponse(
				"/aae/getssoflag",
				request.toXml(),
				new GetssoFlag());
	}

	/**
	 * The method name is spelled gueryPin while the path and handler use querypin; callers must
	 * use the name exactly as written.
	 */
	public QueryPinResponse gueryPin(BaseApiRequest request)
			throws IOException, SAXException {
		return (QueryPinResponse) super.getResponse(
				"/aae/querypin",
				request.toXml(),
				new QueryPin());
	}

	/**
	 * Login and logout differ only in path, parser and response type; the request content alone
	 * decides which session they act on.
	 */
	public HomeLoginResponse homeLogin(BaseApiRequest request)
			throws IOException, SAXException {
		return (HomeLoginResponse) super.getResponse(
				"/aae/login",
				request.toXml(),
				new HomeLogin());
	}

	public HomeLogoutResponse homeLogout(BaseApiRequest request)
			throws IOException, SAXException {
		return (HomeLogoutResponse) super.getResponse(
				"/aae/logout",
				request.toXml(),
				new HomeLogout());
	}

	/**
	 * keepAlive and keepAliveNIC below send to two distinct paths, keepalive and keepaliveNIC,
	 * each with its own parser, so the path's letter case is part of the contract.
	 */
	public KeepAliveResponse keepAlive(BaseApiRequest request)
			throws IOException, SAXException {
		return (KeepAliveResponse) super.getResponse(
				"/aae/keepalive",
				request.toXml(),
				new KeepAlive());
	}

	public KeepAliveNICResponse keepAliveNIC(BaseApiRequest request)
			throws IOException, SAXException {
		return (KeepAliveNICResponse) super.getResponse(
				"/aae/keepaliveNIC",
				request.toXml(),
				new KeepAliveNIC());
	}

	public ListProfileResponse listProfile(BaseApiRequest request)
			throws IOException, SAXException {
		return (ListProfileResponse) super.getResponse(
				"/aae/listprofile",
				request.toXml(),
				new ListProfile());
	}

	/**
	 * Sends to the loginbyticket path with the LoginByTicket parser; the lowercase method name
	 * differs from the camel case used by most other methods.
	 */
	public LoginByTicketResponse loginbyticket(BaseApiRequest request)
			throws IOException, SAXException {
		return (LoginByTicketResponse) super.getResponse(
				"/aae/loginbyticket",
				request.toXml(),
				new LoginByTicket());
	}

	/**
	 * pnsReg and pnsSendMsg share the pns_ path prefix but use separate handlers and response
	 * classes.
	 */
	public PnsRegResponse pnsReg(BaseApiRequest request)
			throws IOException, SAXException {
		return (PnsRegResponse) super.getResponse(
				"/aae/pns_reg",
				request.toXml(),
				new PnsReg());
	}

	public PnsSendMsgResponse pnsSendMsg(BaseApiRequest request)
			throws IOException, SAXException {
		return (PnsSendMsgResponse) super.getResponse(
				"/aae/pns_sendmsg",
				request.toXml(),
				new PnsSendMsg());
	}

	public QueryFriendResponse queryFriend(BaseApiRequest request)
			throws IOException, SAXException {
		return (QueryFriendResponse) super.getResponse(
				"/aae/queryfriend",
				request.toXml(),
				new QueryFriend());
	}

	public RegistrationResponse registration(BaseApiRequest request)
			throws IOException, SAXException {
		return (RegistrationResponse) super.getResponse(
				"/aae/registration",
				request.toXml(),
				new Registration());
	}

	public SSOFuncCallResponse ssoFuncCall(BaseApiRequest request)
			throws IOException, SAXException {
		return (SSOFuncCallResponse) super.getResponse(
				"/aae/ssofunccall",
				request.toXml(),
				new SSOFuncCall());
	}

	/**
	 * The method is named unregisterDevice but sends to the shorter path /aae/unregister.
	 */
	public UnregisterDeviceResponse unregisterDevice(BaseApiRequest request)
			throws IOException, SAXException {
		return (UnregisterDeviceResponse) super.getResponse(
				"/aae/unregister",
				request.toXml(),
				new UnregisterDevice());
	}

	public UpdateProfileResponse updateProfile(BaseApiRequest request)
			throws IOException, SAXException {
		return (UpdateProfileResponse) super.getResponse(
				"/aae/updateprofile",
				request.toXml(),
				new UpdateProfile());
	}

	public UpdateiceinfoResponse updateiceinfo(BaseApiRequest request)
			throws IOException, SAXException {
		return (UpdateiceinfoResponse) super.getResponse(
				"/aae/updateiceinfo",
				request.toXml(),
				new Updateiceinfo());
	}

	/**
	 * The list and update calls for the user-to-device binding use paths with an underscore
	 * suffix, which must be kept when adding similar endpoints.
	 */
	public UserBindToDeviceListResponse userBindToDeviceList(
			BaseApiRequest request) throws IOException, SAXException {
		return (UserBindToDeviceListResponse) super.getResponse(
				"/aae/userbindtodevice_list",
				request.toXml(),
				new UserBindToDeviceList());
	}

	public UserBindToDeviceUpdateResponse userBindToDeviceUpdate(
			BaseApiRequest request) throws IOException, SAXException {
		return (UserBindToDeviceUpdateResponse) super.getResponse(
				"/aae/userbindtodevice_update",
				request.toXml(),
				new UserBindToDeviceUpdate());
	}

	/**
	 * Like every method here, this one declares IOException and SAXException and lets them pass
	 * straight to the caller from getResponse, without catching them or retrying.
	 */
	public WakeupDeviceResponse wakeupDevice(BaseApiRequest request)
			throws IOException, SAXException {
		return (WakeupDeviceResponse) super.getResponse(
				"/aae/wakeupdevice",
				request.toXml(),
				new WakeupDevice());
	}

}
