/*
 * Requests the access-control list of a file or folder through InfoRelayApi, reusing the isFolder
 * and entryid fields inherited from GetAdvancedSharecodeHelper. Its doApi overrides the parent's,
 * so only the ACL request is sent and the share code request is not.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclRequest;

import org.xml.sax.SAXException;

public class GetAclHelper extends GetAdvancedSharecodeHelper{

    private String clientset;
    /**
     * Sent to the request as an int. The 0 default is always replaced by the constructor argument.
     */
    private int inHeritedPrivilege= 0;

    public GetAclHelper(boolean isFolder, String entryid, String clientset,int inHeritedPrivilege) {
        super(isFolder, entryid);
        this.clientset = clientset;
        this.inHeritedPrivilege = inHeritedPrivilege;

    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException,
            SAXException {

        // In this request the token comes before the user id, and the inherited entry fields
        // follow them.
        GetAclRequest request = new GetAclRequest(config.getToken(), config.userid, this.isFolder,this.entryid,this.clientset,this.inHeritedPrivilege);
        return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getAcl(request);
    }


}
