/*
 * A Fragment that shows either a view handed to the second factory method or a layout inflated
 * from the stored resource id; whichever view exists first is kept and returned by onCreateView
 * and getFragmentView.
 */
package net.obmevia.aws.view.navigate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AWSMainFragment extends Fragment  {
	public int layoutRes;
	
	public View myFragmentView=null;
	
	public static final AWSMainFragment newInstance(int layoutRes){
		AWSMainFragment f = new AWSMainFragment();
		f.layoutRes = layoutRes;
		
		return f;	
	}
	public static final AWSMainFragment newInstance(View currentFragment,int layoutRes){
		AWSMainFragment f = new AWSMainFragment();
		f.layoutRes = layoutRes;
		f.myFragmentView=currentFragment;
		return f;	
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflating only when no view is held keeps the prebuilt or earlier view instead of
    	// replacing it.
    	if (myFragmentView==null)
    		myFragmentView = inflater.inflate(layoutRes, container, false);
    	return myFragmentView;
	}
	
	public View getFragmentView(){
		return myFragmentView;
	}	
}
