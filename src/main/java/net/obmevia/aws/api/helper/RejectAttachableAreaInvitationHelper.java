/*
 * Declines an invitation to an attachable area through the service portal. Only the area id is
 * kept by the helper; the user id and hashed password placed in the request are read from the
 * config at call time, and the portal host is fixed in code.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RejectAttachableAreaInvitationRequest;

import org.xml.sax.SAXException;

public class RejectAttachableAreaInvitationHelper extends BaseHelper
{
    String  attachableAreaId;

    public RejectAttachableAreaInvitationHelper(String attachableAreaId)
    {
        this.attachableAreaId = attachableAreaId;
    }


    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
        RejectAttachableAreaInvitationRequest request = new RejectAttachableAreaInvitationRequest(config.userid, config.hashedPwd, attachableAreaId);
        return new ServicePortalApi("portal.sample-cloud.example", "https://gateway.sample-cloud.example/api/", config.isPrivate).rejectAttachableAreaInvitation(request);
    }
}
