/*
 * Queries the full-text search server configured in ApiConfig for its version using an empty
 * SearchServerVersionRequest; the helper has no fields, so each call depends only on the config's
 * search server and private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SearchServerVersionRequest;

public class SearchServerVersionHelper extends BaseHelper
{
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        SearchServerVersionRequest request = new SearchServerVersionRequest();
        return new SearchServerApi(config.searchServer, "https://gateway.sample-cloud.example/api/", config.isPrivate).fulltextVersion(request);
    }
}
