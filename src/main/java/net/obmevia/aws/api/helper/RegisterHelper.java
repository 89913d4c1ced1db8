/*
 * Registers an account at the service portal. The email and language come from the constructor,
 * while the user id and hashed password are read from ApiConfig when doApi runs, so they reflect
 * the config passed at execution, not at construction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RegisterRequest;

import org.xml.sax.SAXException;

public class RegisterHelper extends BaseHelper
{
    private String email;
    private String language;

    public RegisterHelper(String email, String language)
    {
        this.email = email;
        this.language = language;
    }


    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
        RegisterRequest request = new RegisterRequest(config.userid, config.hashedPwd, email, language);
        return new ServicePortalApi("portal.sample-cloud.example", "https://gateway.sample-cloud.example/api/", config.isPrivate).register(request);
    }
}
