/*
 * Rejects a shared entry through the info relay; the request carries the config's current token,
 * not the user id and password, alongside the entry id given at construction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RejectSharingRequest;

import org.xml.sax.SAXException;

public class RejectSharingHelper extends BaseInfoHelper
{
    private String entryid;

    public RejectSharingHelper(String entryid)
    {
        this.entryid = entryid;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
    {
        RejectSharingRequest request = new RejectSharingRequest(config.getToken(), entryid);
        return new InfoRelayApi(config.getInfoRelay(), "https://gateway.sample-cloud.example/api/", config.isPrivate).rejectSharing(request);
    }
}
