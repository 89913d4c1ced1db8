/*
 * Asks the service portal to resend the registration email. Both the email and the hashed password
 * come from the constructor, not from ApiConfig; the config only supplies the private flag, so the
 * call does not depend on the config's user id or password.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;

import org.xml.sax.SAXException;

public class ResendRegistrationEmailHelper extends BaseHelper 
{
	private String email;
	private String hashpwd;
	
	public ResendRegistrationEmailHelper(String email, String hashpwd)
	{
		this.email = email;
		this.hashpwd = hashpwd;
	}

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
    	ResendRegistrationEmailRequest request = new ResendRegistrationEmailRequest(email, hashpwd);
        return new ServicePortalApi("portal.sample-cloud.example", "https://gateway.sample-cloud.example/api/", config.isPrivate).resendRegistrationEmail(request);
    }
	
}
