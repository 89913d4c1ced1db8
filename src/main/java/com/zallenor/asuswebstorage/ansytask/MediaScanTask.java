/*
 * Scans the external image and video tables of MediaStore and keeps the _ID of the last row each
 * query returns, showing each in a toast. Start reads the slot "0" config and goes on only when
 * its userid is non-null and not blank. It then walks every image row and every video row in turn.
 * The queries pass no sort order, so "last" means the last row the provider happens to return.
 * Start runs directly on the calling thread, and the empty catch ends it silently at the first
 * exception, leaving the fields at whatever they had reached.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;

public class MediaScanTask {


	/**
	 * Starts at the constructor's value, is replaced by each scanned row's id, and stays unchanged
	 * when the table has no rows.
	 */
	int imageId;
	int videoId;
	
	ApiConfig apicfg;
	Context context;
	public MediaScanTask(Context context,int pimageId,int pvideoId)
	{
		imageId = pimageId;
		videoId = pvideoId;
		this.context = context;
		
	}
	public void Start()
	{
		try {
			ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
			apicfg =cfg;
		if(apicfg!=null)
		{
			if(apicfg.userid!=null)
			{
							// A blank or whitespace-only userid skips both scans.
							if(apicfg.userid.trim().length()>0)
							{
								
								
								// find the last image id
								
								{ 
					        		// The video query reuses these Images.Media column names; they
					        		// name the same MediaColumns columns in the video table.
					        		String[] projection = {
					        			Media.DATA, Media._ID, Media.TITLE, Media.MIME_TYPE
					        		};
									// With no selection and no sort order, every external image
									// row comes back in the provider's own order.
									Cursor imageCursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				                		projection,
				                		null,null,null
			                        );	
									
									if (imageCursor.moveToFirst()) {
								        do {
								        	String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(Media.DATA));
								        	String mime_type = imageCursor.getString(imageCursor.getColumnIndexOrThrow(Media.MIME_TYPE));
								        	String title = imageCursor.getString(imageCursor.getColumnIndexOrThrow(Media.TITLE));
								            int id = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(Media._ID));
								            if(ASUSWebstorage.DEBUG) 
								            	Log.d("Media_lib_id", String.valueOf(id));
								            // Overwritten on each row, so rows returned as 3, 8, 5
								            // leave imageId at 5.
								            imageId = id;
								        } while (imageCursor.moveToNext());
								        // The toast appears only when at least one row was read.
								        Toast.makeText(context.getApplicationContext(), "last upload image:"+imageId,Toast.LENGTH_LONG).show();
								    }
									// A null cursor would already have thrown at moveToFirst, and
									// the outer catch would then skip the video scan too.
									imageCursor.close();
								}
								// find the last video id
								
								{ 
					        		String[] projection = {
					        			Media.DATA, Media._ID, Media.TITLE, Media.MIME_TYPE
					        		};
									// Same walk over the video table; videoId ends as the id of
									// the last row returned.
									Cursor VideoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				                		projection,
				                		null,null,null
			                        );	
									
									if (VideoCursor.moveToFirst()) {
								        do {
								        	String path = VideoCursor.getString(VideoCursor.getColumnIndexOrThrow(Media.DATA));
								        	String mime_type = VideoCursor.getString(VideoCursor.getColumnIndexOrThrow(Media.MIME_TYPE));
								        	String title = VideoCursor.getString(VideoCursor.getColumnIndexOrThrow(Media.TITLE));
								            int id = VideoCursor.getInt(VideoCursor.getColumnIndexOrThrow(Media._ID));
								            if(ASUSWebstorage.DEBUG) 
								            	Log.d("Media_lib_id", String.valueOf(id));
								            videoId = id;
								        } while (VideoCursor.moveToNext());
								        Toast.makeText(context.getApplicationContext(), "last upload video:"+videoId,Toast.LENGTH_LONG).show();
								    }
									// Closed only on the normal path; an exception inside the loop
									// skips this close.
									VideoCursor.close();
								}
							}
			}
			
		}
		}
		catch(Exception err)
		{
			
		}
		
	}

}
