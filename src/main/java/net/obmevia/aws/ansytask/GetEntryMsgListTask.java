/*
 * Loads the messages attached to a file or folder, converts each raw entry into a
 * MessageEntryInfoModel, and opens MessageEntryInfoActivity to show them. doInBackground queries
 * through EntryCommonHelper and parses the JSON result with Gson into a MessageInfoList. It then
 * stores the list in the static entryInfoList field, because the Intent started in onPostExecute
 * carries no extras. onPostExecute starts the activity only when the result is 1; any other result
 * does nothing.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.EntryCommonHelper;
import net.obmevia.aws.view.message.MessageEntryInfoModel;
import net.obmevia.aws.view.message.MessageInfoList;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.message.activity.MessageEntryInfoActivity;

public class GetEntryMsgListTask extends AWSBaseAsynTask {
    MessageInfoList infoList;
    MessageInfoModel model;
    ApiConfig apicfg;
    public GetEntryMsgListTask(Context ctx, ApiConfig apicfg,MessageInfoModel model) {
        super(ctx, apicfg);
        this.model=model;
        this.apicfg=apicfg;
    }

    

    @Override
    protected Integer doInBackground(Void... params) {
        Integer rtn = -1;
        publishProgress(0);
        EntryCommonHelper mHelper = new EntryCommonHelper(apicfg.chameleonDB, apicfg.isPrivate);
        try {
            // The helper expects the folder flag as the string "1" or "0", not a boolean.
            String isFolder = "0";
            if( model.isFolder())
                isFolder = "1";
            HashMap resultdata=mHelper.queryList(apicfg, model.getEntryId(), isFolder,model.getOwner());
            // A non-zero status leaves rtn at -1, so onPostExecute opens nothing.
            Integer status = (Integer) resultdata.get("status");
            if (status == 0) {
                //Parse result to get entry info data.
                Gson gson = new Gson();
                infoList = gson.fromJson((String)resultdata.get("result"), new TypeToken<MessageInfoList>(){}.getType());
                ArrayList<MessageEntryInfoModel> models = new ArrayList<MessageEntryInfoModel>();
                // Each item in Entries is a raw StringMap from Gson, so datetime, msg and author
                // are read by key and cast to String.
                for( int i = 0; i < infoList.Entries.size(); i++){
                    MessageEntryInfoModel model = new MessageEntryInfoModel();
                    StringMap mapData=(StringMap) infoList.Entries.get(i);
                    model.setDatetime((String) mapData.get("datetime"));
                    model.setMsg((String) mapData.get("msg"));
                    model.setAuthor((String) mapData.get("author"));
                    models.add(model);
                }
                
                infoList.entryModels=models;
                // Assigned only after entryModels is filled, so the activity reads a complete list
                // from this static field.
                ASUSWebstorage.entryInfoList=infoList;
                rtn = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            rtn = -1;
        } finally {
            publishProgress(100);
        }
        return rtn;
    }
    @Override
    protected void onPostExecute(Integer result) {
        if (result == 1) {
            Intent it=new Intent(context,MessageEntryInfoActivity.class);
            context.startActivity(it);
        }
    }
}
