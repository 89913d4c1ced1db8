/*
 * Keeps a de-duplicated list of email addresses for autocompletion. Saving skips blank input and
 * addresses already present, deleting removes by exact value, and listing returns every stored
 * address. Each call opens and closes its own adapter.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EmailAutoCompleteHelper {

	public static String TAG = "OOBEFlagHelper";

	public static void saveMailItem(Context ctx,String maiItem)
	{
		// Null, empty and whitespace-only input is ignored, but the untrimmed value is what gets
		// looked up and stored, so " a@b" and "a@b" are separate entries.
		if(maiItem == null || maiItem.trim().length() <= 0)
			return;
		
		EmailAutoCompleteAdapter wia = new EmailAutoCompleteAdapter(ctx);
		wia.open();
		Cursor cr = wia.getMailItem(maiItem);		// insert only if not already stored
		// A cursor with no row means the address is not stored yet.
		if((cr == null) || (cr != null && !cr.moveToNext()))
			wia.insertMailItem(maiItem);
		if(cr != null)
			cr.close();
		wia.close();
	}

	public static boolean delMailItem(Context ctx,String maiItem)
	{		
		EmailAutoCompleteAdapter wia = new EmailAutoCompleteAdapter(ctx);		

		wia.open();
		boolean rtn = wia.delMailItem(maiItem);
		wia.close();
		
		return rtn;
	}

	public static List<String> getMailList(Context ctx)
	{		
		// Returns null only when the cursor is null; otherwise it returns a list, which may be
		// empty.
		List<String> rtn = null;		
		EmailAutoCompleteAdapter wia = new EmailAutoCompleteAdapter(ctx);
		wia.open();
		Cursor cr = wia.getMailList();
		if(cr != null)
		{
			rtn = new ArrayList<String>();
			while(cr.moveToNext())
			{
				// String.valueOf turns a null column value into the string "null".
				rtn.add(String.valueOf(cr.getString(0)));
			}		
		}

		if(cr != null)
			cr.close();			
		wia.close();
		
		return rtn;		
	}	
}
