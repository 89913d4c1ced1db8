/*
 * Supplies one LoginSwitchFragment per intro layout. The layout list is a static array, three
 * layouts by default, and initContent swaps it for two layouts when the private cloud flag is set.
 * It does this on construction and again on every getItem and getCount call.
 */
package net.obmevia.aws.view.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

public class LoginSwitchFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The array is static, so a swap made by initContent affects every adapter instance.
	 */
	protected static int[] CONTENT =new int[] {Res.layout.intro03,Res.layout.intro02, Res.layout.intro01};
	protected static int position=0;
	private int mCount = CONTENT.length;
	public LoginSwitchFragmentAdapter(FragmentManager fm){
		super(fm); 
		initContent();  
	} 

   @Override
   public Fragment getItem(int position) {
	   initContent();
	   LoginSwitchFragmentAdapter.position=position;
	   if(LoginSwitchFragmentAdapter.position>=mCount)
		   LoginSwitchFragmentAdapter.position=mCount-1;
	   else if(LoginSwitchFragmentAdapter.position<0)
		   LoginSwitchFragmentAdapter.position=0;
	   // The layout comes from the position argument modulo the array length. With three layouts,
	   // position 3 gives index 0.
	   return LoginSwitchFragment.newInstance(CONTENT[position % CONTENT.length]);  
   }

   /**
    * Counts outside 1 to 10 are ignored. Under the private cloud, the next initContent resets
    * mCount to 2.
    */
   public void setCount(int count){
	   if (count > 0 && count <= 10){ 
		   mCount = count;
		   notifyDataSetChanged(); 
	   } 
   } 
	    
   @Override 
   public int getCount(){
	   initContent();
	   return mCount;
   }
   private void initContent() {
	   if (ASUSWebstorage.isPrivateCloud) {
		   CONTENT=new int[] {Res.layout.intro03,Res.layout.intro01};
		   mCount=CONTENT.length;
	   }
   }
}
