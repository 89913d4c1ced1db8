/*
 * Searches members at the service gateway by keyword.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;

public class SearchMemberListHelp extends BaseHelper
{

    private String keyWord;

    public  SearchMemberListHelp(String keyWord)
    {
        this.keyWord = keyWord;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException
    {
        // The keyword is trimmed and prefixed as a query string, e.g. " ann " becomes
        // "keyword=ann"; a null keyword throws NullPointerException here.
        return new ServiceGatewayApi(config.ServiceGateway, "https://gateway.sample-cloud.example/api/", config.isPrivate).searchMemberListResponse("keyword=" + keyWord.trim());
    }
}
