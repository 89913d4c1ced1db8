/*
 * Fetches the latest changed files through the offline API on the info relay. Count, root and sort
 * options are stored at construction; doApi reads the user id and token from the config at call
 * time and passes xmlSavePath to OfflineApi alongside the request.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OfflineApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;

import org.xml.sax.SAXException;

public class OfflineGetLatestChangeFilesHelper extends BaseInfoHelper
{
    String xmlSavePath = null;
    int top;
    String targetroot;
    int sortdirection;

    /**
     * top and sortdirection go into GetLatestChangeFilesRequest as given, with no range checks
     * here.
     */
    public OfflineGetLatestChangeFilesHelper(int top, String targetroot, int sortdirection, String xmlSavePath)
    {
        this.top = top;
        this.targetroot = targetroot;
        this.sortdirection = sortdirection;
        this.xmlSavePath = xmlSavePath;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        GetLatestChangeFilesRequest request = new GetLatestChangeFilesRequest(config.userid, config.getToken(), top, targetroot, sortdirection);
        return new OfflineApi(config.getInfoRelay(), "https://gateway.sample-cloud.example/api/", config.isPrivate).getOfflineLatestChangeFiles(request, xmlSavePath);
    }
}
