/*
 * Records an access-log entry via the utilities API, sending the config's user id with the
 * command, status and message given at construction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OmniUtilsApi;
import net.obmevia.aws.api.entity.ApiResponse;

public class SetAccessLogHelper extends BaseHelper
{
    String cmd;
    String status;
    String msg;
    String X_Ver;

    public SetAccessLogHelper(String cmd, String status, String msg, String X_Ver)
    {
        this.cmd = cmd;
        this.status = status;
        this.msg = msg;
        this.X_Ver = X_Ver;
    }

    public SetAccessLogHelper(String cmd, String status, String msg)
    {
        // The three-argument form passes an empty string as X_Ver, so this constructor never
        // leaves it null.
        this(cmd, status, msg, "");
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException
    {
        return new OmniUtilsApi("utilities.sample-cloud.example", "https://gateway.sample-cloud.example/api/", config.isPrivate).setAccessLog(config.userid, cmd, status, msg, X_Ver);
    }
}
