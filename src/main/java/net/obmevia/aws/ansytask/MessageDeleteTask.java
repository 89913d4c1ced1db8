/*
 * Deletes a batch of messages on the server with one remove request per model, and deletes the
 * local rows for each message the server accepted. An IOException on one model is printed and the
 * loop moves on to the next. doInBackground returns 1 once the loop finishes, even if some
 * removals were refused, and 0 only when something else throws. onPostExecute reports
 * taskSuccess(tag, 1) to the listener only for result 1.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;
import net.obmevia.aws.sqlite.helper.MessageEntryHelper;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.view.message.MessageInfoModel;

public class MessageDeleteTask extends AWSBaseAsynTask {

    public static final String tag = "MessageDeleteTask";
    ApiConfig apicfg;
    private ArrayList<MessageInfoModel> models;

    public MessageDeleteTask(Context context, ApiConfig apicfg, ArrayList<MessageInfoModel> models) {
        super(context, apicfg);
        this.models = models;
        this.apicfg = apicfg;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            publishProgress(0);
            if (!models.isEmpty()) {
                MessageHelper msgHelper = new MessageHelper(apicfg.chameleonDB, apicfg.isPrivate);
                for (int i = 0; i < models.size(); i++) {
                    try {
                        HashMap<String, Object> result = msgHelper.remove(apicfg, models.get(i).getKey());
                        // Status 0 or 253 both count as removed; any other status keeps the local
                        // rows. A missing "status" key throws, and the outer catch then returns 0,
                        // skipping the remaining models.
                        if ((Integer) result.get("status") == 0 || (Integer) result.get("status") == 253) {
                            // Both local tables are cleared by the same entry id.
                            MessageInfoHelper.deleteSingleMessage(context, models.get(i).getEntryId());
                            MessageEntryHelper.deleteMessageInfoByEntryId(context, models.get(i).getEntryId());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached even when individual removals failed, so 1 means only that the loop
            // finished.
            return 1;
        } catch (Exception ex) {
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

        try {
            if (listener != null) {
                if (result == 1) {
                    listener.taskSuccess(tag, 1);
                }
            }
            publishProgress(100);
        } catch (Exception ex) {

        }

    }
}
