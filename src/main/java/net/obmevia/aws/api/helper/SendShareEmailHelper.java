/*
 * Sends a share-notification email through the mail relay from ApiConfig. The caller picks a
 * template id, such as one of the constants here, and supplies the entry name, share link and
 * sender and recipient id lists; doApi adds a locale tag built from the device's default locale at
 * send time.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.MailRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SendShareEmailRequest;

public class SendShareEmailHelper extends BaseHelper
{

    public final static String ID_FILE_SHARE =  "file-share-notification";
    public final static String ID_FOLDER_SHARE =  "folder-share-notification";
    public final static String ID_PROJECT_FOLDER_SHARE = "project-folder-share-notification";
    public final static String ID_FILE_YOU_SHARE = "file-you-shared-notification";
    public final static String ID_FOLDER_YOU_SHARE = "folder-you-shared-notification";

    /**
     * Passed straight to the request; the constructor does not check it against the ID_ constants.
     */
    private String templateId;
    private String entryName;
    private String shareUrl;
    private ArrayList<String> sendUserIdList;
    private ArrayList<String> receiveUserIdList;

    public SendShareEmailHelper(String templateId, String entryName, String shareUrl, ArrayList<String> sendUserIdList, ArrayList<String> receiveUserIdList)
    {
        this.templateId = templateId;
        this.entryName = entryName;
        this.shareUrl = shareUrl;
        this.sendUserIdList = sendUserIdList;
        this.receiveUserIdList = receiveUserIdList;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException
    {
        // Built as language, underscore, country from the default Locale, e.g. en and US give
        // "en_US"; with an empty country it becomes "en_".
        String language = Locale.getDefault().getLanguage()+"_"+ Locale.getDefault().getCountry();
        SendShareEmailRequest request = new SendShareEmailRequest(language, templateId, entryName, shareUrl, sendUserIdList, receiveUserIdList);
        return new MailRelayApi(config.getMailRelay(), "https://gateway.sample-cloud.example/api/", config.isPrivate).sendShareEmail(request);
    }
}
