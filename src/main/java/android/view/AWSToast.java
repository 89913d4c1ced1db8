package android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast. Callers use AWSToast.makeText(context, text or string id, AWSToast.LENGTH_*)
 * and show(); both come from Toast.
 */
public class AWSToast extends Toast {

	public AWSToast(Context context) {
		super(context);
	}
}
