// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, served only by the
// closed JCenter): the description of a job handed to a JobService.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    String getTag();

    Bundle getExtras();
}
