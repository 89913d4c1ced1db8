/*
 * Shows one intro page. newInstance stores a layout resource id, onCreateView inflates that
 * layout, and onSaveInstanceState keeps the id so a recreated fragment inflates the same page.
 */
package com.zallenor.asuswebstorage.view.common;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoginSwitchFragment extends Fragment {
	public int contentLayout;
	public static LoginSwitchFragment newInstance(int content){

		LoginSwitchFragment fragment=new LoginSwitchFragment(); 
		fragment.contentLayout=content;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// A fragment the framework recreates is built without newInstance, so contentLayout is 0
		// at this point unless it is restored from the saved bundle.
		if (savedInstanceState!=null && savedInstanceState.containsKey(KEY_CONTENT))
			contentLayout = savedInstanceState.getInt(KEY_CONTENT);

		// The layout is inflated with no parent, so its root is not attached to the container and
		// is returned as the page view.
		View contentView = inflater.inflate(contentLayout,null);
		return contentView;  
	}
	
	private static final String KEY_CONTENT = "TestFragment:Content";
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, contentLayout);
	}
}
