/*
 * Fragment that shows one layout resource, or a view handed in ready-made, and returns the same
 * view object every time onCreateView runs. The layout id goes both into a field and into the
 * arguments bundle, because a fragment rebuilt by the framework through its no-argument
 * constructor has the field at zero and can recover the id only from its arguments.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AWSMainFragment extends Fragment {
	public int layoutRes = 0;
    public View myFragmentView;
	
	public static final AWSMainFragment newInstance(int layoutRes) {
		AWSMainFragment fragment  = new AWSMainFragment();
		fragment.layoutRes =layoutRes;
		Bundle args = new Bundle();
		args.putInt("layoutRes", layoutRes);
		fragment.setArguments(args);
		return fragment;
	}
    /**
     * Skips inflation entirely: onCreateView returns the given view as long as it is not null.
     */
    public static final AWSMainFragment newInstance(View savedFragmentView,int layoutRes) {
        AWSMainFragment fragment  = new AWSMainFragment();
        fragment.layoutRes =layoutRes;
        fragment.myFragmentView= savedFragmentView;
        Bundle args = new Bundle();
        args.putInt("layoutRes", layoutRes);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Reuse the view if it was already inflated or given.
        if (myFragmentView == null) {
            if (layoutRes == 0 && getArguments() != null) {
                layoutRes = getArguments().getInt("layoutRes");
            }
            myFragmentView = inflater.inflate(
                    layoutRes, container,false);
        }
        return myFragmentView;
	}
	
	public View getFragmentView() {
        return this.myFragmentView;
	}
	
}
