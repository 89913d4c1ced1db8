/*
 * Requests a session token from the service gateway. Callers set optional fields through the
 * setters before execution; doApi then picks a request constructor depending on whether an
 * auxiliary password is present, and copies each optional config or helper value onto the request
 * only when it is present.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;

import org.xml.sax.SAXException;

public class RequestTokenHelper extends BaseHelper
{
    private String authDomain;
    private String isSwitchAssigned;
    private String validateId;
    /**
     * Starts null; a value that trims to empty is treated like null when choosing the request
     * constructor.
     */
    private String auxpassword = null;

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
        RequestTokenRequest request;
        // A value of "  " trims to length zero, so it falls back to the three-argument constructor
        // without the auxiliary password.
        if(this.auxpassword != null && this.auxpassword.trim().length() != 0)
        {
            request = new RequestTokenRequest(config.userid, config.hashedPwd, this.auxpassword, this.authDomain);
        }
        else
        {
            request = new RequestTokenRequest(config.userid, config.hashedPwd, this.authDomain);
        }

        // Unlike the other optional values, orgPwd is copied whenever it is non-null, even if
        // empty.
        if(config.orgPwd != null)
        {
            request.setSymmetrypwd(config.orgPwd);
        }

        // brand is checked after trimming but sent untrimmed, e.g. " x " passes the check and is
        // sent as " x ".
        if(config.brand != null && config.brand.trim().length() > 0)
        {
            request.setBrand(config.brand);
        }

        if(this.isSwitchAssigned != null && !this.isSwitchAssigned.isEmpty())
        {
            request.setIsSwitchAssigned(this.isSwitchAssigned);
        }

        if(this.validateId != null && !this.validateId.isEmpty())
        {
            request.setValidateId(this.validateId);
        }

        if(config.refreshticket != null && !config.refreshticket.isEmpty())
        {
            request.setRefreshticket(config.refreshticket);
        }

        return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.sample-cloud.example/api/", config.isPrivate).requestToken(request);
    }

    public String getAuthDomain() {
        return authDomain;
    }

    public String getAuxpassword() {
        return auxpassword;
    }

    public String getIsSwitchAssigned() {
        return isSwitchAssigned;
    }

    public void setAuthDomain(String authDomain) {
        this.authDomain = authDomain;
    }

    public void setAuxpassword(String auxpassword) {
        this.auxpassword = auxpassword;
    }

    public void setIsSwitchAssigned(String isSwitchAssigned) {
        this.isSwitchAssigned = isSwitchAssigned;
    }

    public void setValidateId(String validateId) {
        this.validateId = validateId;
    }
}
