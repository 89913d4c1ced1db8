/*
 * Registers a new account on the portal host. doApi first describes the device in a Provision,
 * built from the ApiCookies client type, client version and MAC address, the brand, model and
 * product from android.os.Build, and the caller's uuid. It then wraps that Provision with the
 * constructor's account details in a NewregisterRequest and sends it.
 */
package net.obmevia.aws.api.helper;

import android.os.Build;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.NewregisterRequest;
import net.obmevia.aws.api.entity.Provision;

import org.xml.sax.SAXException;

public class NewregisterHelper extends BaseHelper {
    private String uid;
    private String hashpwd;
    private String language;
    private String uuid;
    /**
     * The only constructor assigns every field, so these initial values are always replaced.
     */
    private boolean ignorehardwaredata = true;
    private boolean isAES = false;
    private boolean isSSL = true;
    private String country;
    private String birthday;
    private boolean isnewssubscribed = false;
    private boolean edmforasus = true;

    public NewregisterHelper(String uid, String hashpwd, String language, String uuid, boolean ignorehardwaredata, boolean isAES,boolean isSSL,String country,String birthday,boolean isnewssubscribed,boolean edmforasus) {
        this.uid = uid;
        this.hashpwd = hashpwd;
        this.language = language;
        this.uuid = uuid;
        this.ignorehardwaredata = ignorehardwaredata;
        this.isAES = isAES;
        this.isSSL = isSSL;
        this.country = country;
        this.birthday = birthday;
        this.isnewssubscribed = isnewssubscribed;
        this.edmforasus = edmforasus;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
        Provision provision = new Provision(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, Build.BRAND, Build.MODEL, Build.PRODUCT, uuid, ApiCookies.macaddr);
        NewregisterRequest r = new NewregisterRequest(uid, hashpwd, language, provision, ignorehardwaredata, isAES,country,birthday,isnewssubscribed,edmforasus);
        // isAES goes both into the request and to newRegister, while isSSL is only passed to
        // newRegister.
        return new ServicePortalApi("portal01.cloudvault.example", "https://approxy.cloudvault.example/api/", config.isPrivate).newRegister(r, isAES, isSSL);
    }

}
