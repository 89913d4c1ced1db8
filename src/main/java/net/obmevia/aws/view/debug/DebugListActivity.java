package net.obmevia.aws.view.debug;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Debug;

public class DebugListActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracing starts on every create; the trace named "aws" is written only once the matching
        // stop call runs.
        Debug.startMethodTracing("aws");
    }

    @Override
    protected void onDestroy() {
        onDestory();
        super.onDestroy();
    }

    /**
     * Stops method tracing; reached from the onDestroy lifecycle hook or by an explicit call.
     */
    protected void onDestory() {
        Debug.stopMethodTracing();
    }
}
