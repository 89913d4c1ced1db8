/*
 * Shows the name-entry dialogs for creating cloud and collaboration folders and for renaming
 * folders, files, photos, saved shares and pending uploads, then starts the matching background
 * task with the accepted name. Each dialog puts a single-line EditText with the context menu
 * turned off into a dialog, trims the typed text and checks it with ASUSWebstorage.chkName. A
 * non-zero result shows an error dialog whose OK button reopens the same dialog with the rejected
 * name prefilled. File, photo and upload renames edit only the base name and append the extension
 * taken from the current name. Overloads without a Context use the field set by the Context
 * constructor, and the recycler-list forms share showRenamePrompt. Outcomes reach callers through
 * empty protected hooks that a subclass overrides.
 */
package com.zallenor.asuswebstorage.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.AWSToast;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallenor.asuswebstorage.view.component.MaterialDialog;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import com.zallenor.asuswebstorage.ansytask.AddCreateUploadTask;
import com.zallenor.asuswebstorage.ansytask.CreateFolderTask;
import com.zallenor.asuswebstorage.ansytask.CreateNewCollFolderTask;
import com.zallenor.asuswebstorage.ansytask.FileRenameTask;
import com.zallenor.asuswebstorage.ansytask.FolderRenameTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.PhotoViewAdapter;

/**
 * The dialogs keep no state between calls apart from the context field; each call builds its own
 * EditText and dialog, and the protected hooks at the end are how a subclass learns that a create,
 * rename or upload finished.
 */
public class InputFileNameDialog {
	@SuppressWarnings("unused")
	private static final String TAG = InputFileNameDialog.class.getSimpleName();
	
	/** The context the forms without a Context argument show their dialogs and run their tasks in. */
	private Context context;
	
	/**
	 * Leaves context null, so only the forms that take a Context argument can be used on an
	 * instance built this way.
	 */
	public InputFileNameDialog() {
	}
	
	public InputFileNameDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * Asks for a new cloud folder name in a MaterialDialog and creates the folder under parent
	 * with CreateFolderTask. createdName is used only on the retry path, where it brings back the
	 * rejected name so the user can edit it instead of retyping it.
	 */
	public void showCreateCloudFolderDialog(final Context ctx,final ApiConfig apicfg, 
			final BrowseAdapter ba,final String parent, final String attr, final boolean isGroupAware, final String... createdName) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);
        
        mMaterialDialog.setTitle(R.string.dialog_create_new_title);
        final EditText editName = new EditText(ctx);
        editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        editName.setSingleLine(true);
        editName.setHint(R.string.hint_msg);
        // Only the first extra name is read; the varargs parameter lets normal callers leave it
        // out.
        if (createdName != null && createdName.length > 0) {
        	editName.setText(createdName[0]);
        	editName.setSelectAllOnFocus(true);
        }
        
        // Keeps the selection action mode from appearing for this field.
        disableContextualMenu(editName);
        mMaterialDialog.setContentView(editName);
        
        mMaterialDialog.setPositiveButton(R.string.dialog_create_new_create_butt,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The input dialog is dismissed before validation, so a rejected name
                    	// closes it and the error dialog's OK button opens a fresh one rather than
                    	// returning to this one.
                    	mMaterialDialog.dismiss();
                    	
                    	String newName = editName.getEditableText().toString().trim();
                    	// chkName returns 0 for an accepted name; 1 selects the
                    	// please_enter_correct_keyword message and any other non-zero value
                    	// selects cloud_status_213. The same three-way check is repeated in every
                    	// form below.
                    	int chkNameRtn = ASUSWebstorage.chkName(newName);
                    	if (chkNameRtn != 0) {
                    		final String createdNewName = newName;
                    		// Shadows the outer dialog: inside this block mMaterialDialog is the
                    		// error dialog, and the OK listener dismisses that one before
                    		// reopening the input.
                    		final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);
                    		mMaterialDialog.setTitle(R.string.long_click_rename);
                    		mMaterialDialog.setPositiveButton("OK",new View.OnClickListener() {
               				        @Override
               				        public void onClick(View v) {
              				        		mMaterialDialog.dismiss();
               				            // Reopens with the same arguments plus the rejected name,
               				            // so the new field starts with that name selected.
               				            showCreateCloudFolderDialog(ctx, apicfg, ba, parent, attr, isGroupAware, createdNewName); //重復操作
                    				}
              				});
                    		
                    		if (chkNameRtn == 1)
                                mMaterialDialog.setMessage(R.string.please_enter_correct_keyword);
                            else
                                mMaterialDialog.setMessage(R.string.cloud_status_213);

                    		mMaterialDialog.show();
                    		return;
                    	}
                    	
                    	// On success the override runs super first, then refreshAdapterData, then
                    	// folderCreateFinish with the id of the new folder; that order is what a
                    	// subclass overriding the hooks sees.
                    	new CreateFolderTask(ctx,apicfg,parent,null,newName,isGroupAware) {
                    		@Override
                    		protected void createSuccess(long createFolderId) {
                    			super.createSuccess(createFolderId);
                    			refreshAdapterData();
                    			folderCreateFinish(createFolderId);
                    		}
                    	}.execute(null, (Void[]) null);
                    }
                });
        mMaterialDialog.setNegativeButton(R.string.app_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// A MaterialDialog is closed explicitly here, unlike the AlertDialog forms
                    	// whose buttons close on their own.
                    	mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
	}

    /**
     * Returning false from onCreateActionMode stops the text-selection action mode from starting,
     * so no cut, copy or paste bar appears for the field; the other callbacks only satisfy the
     * interface.
     */
    public void disableContextualMenu(final EditText edit) {
        edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

	/**
	 * Same flow as the cloud folder form but with a platform AlertDialog and
	 * CreateNewCollFolderTask, which reports back through an AsynTaskListener instead of an
	 * overridden method.
	 */
	public void showCreateCollFolderDialog(final Context ctx, final ApiConfig apicfg, 
			final BrowseAdapter ba,final String parent, final String attr, final boolean isGroupAware, final String... createdName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.collaboration_common_no_item_found_redirect_btn);
		
		final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		editName.setSingleLine(true);
		editName.setHint(R.string.hint_msg);

        disableContextualMenu(editName);
		// The prefill is set after the menu is disabled; the order does not matter, the prefill
		// only has to happen before the dialog is shown.
		if (createdName != null && createdName.length > 0) {
        	editName.setText(createdName[0]);
        	editName.setSelectAllOnFocus(true);
		}
		
		// Empty listener: AlertDialog buttons dismiss the dialog by default, so Cancel needs no
		// code.
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(ctx.getResources().getText(R.string.dialog_create_new_create_butt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	String newName = editName.getEditableText().toString().trim();
                    	int chkNameRtn = ASUSWebstorage.chkName(newName); 
                    	if (chkNameRtn != 0) {
                    		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    		builder.setTitle(R.string.long_click_rename);
                    		final String createdNewName = newName;
                    		// The error dialog uses a neutral button as its only button; pressing
                    		// it reopens the create dialog with the rejected name selected.
                    		builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
               				        @Override
               				        public void onClick(DialogInterface dialog, int which) {
               				           showCreateCollFolderDialog(ctx, apicfg, ba, parent, attr, isGroupAware, createdNewName); //重復操作
                    				}
              				});
                    		
                    		if (chkNameRtn == 1)
                                builder.setMessage(R.string.please_enter_correct_keyword);
                            else
                                builder.setMessage(R.string.cloud_status_213);
                    		
                    		builder.create().show();
                    		return;
                    	}
                    	
                    	// The task is kept in a local so the listener can be attached before
                    	// execute starts it.
                    	final CreateNewCollFolderTask task = new CreateNewCollFolderTask(ctx,apicfg,parent,null,newName,isGroupAware);
                    	task.setAsynTaskInterface(new AsynTaskListener() {
							@Override
							public void taskSuccess(Object tag, Object result) {
								// The list is redrawn before the refresh and the finish hook,
								// mirroring the order used for cloud folders.
								if (ba != null)
									ba.notifyDataSetChanged();
								refreshAdapterData();
								// result is cast to FolderCreateResponse to read the new folder's
								// id, so the task must hand that type to taskSuccess.
								folderCreateFinish(((FolderCreateResponse)result).getId());
							}

							@Override
							public void taskOtherProblem(Object tag, Object result) {
								// Both failure paths show the same long toast built on the
								// application context.
								AWSToast.makeText(ctx.getApplicationContext(), R.string.capture_confirm_ng_createfolder, Toast.LENGTH_LONG).show();
							}

							@Override
							public void taskFail(Object tag) {
								AWSToast.makeText(ctx.getApplicationContext(), R.string.capture_confirm_ng_createfolder, Toast.LENGTH_LONG).show();
							}
                    	});
                    	task.execute(null, (Void[]) null);
                    
                    }
                });
		
		builder.setView(editName);
		builder.create().show();
	}
	
	/**
	 * Renames the folder at position in ba's list with FolderRenameTask. The field starts with
	 * createdName when given, otherwise with the folder's full display name; no extension is split
	 * off for folders.
	 */
	public void showCloudFolderRenameDialog(final Context ctx,final ApiConfig apicfg, 
    		    final BrowseAdapter ba,final int position, final String... createdName) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_rename);

        final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // A retry name wins over the list entry's display name.
        if (createdName != null && createdName.length > 0) 
        	editName.setText(createdName[0]);
        else
        	editName.setText(ba.list.get(position).display);
		editName.setSingleLine(true);
		// Select-all on focus lets a prefilled name be replaced by simply typing.
		editName.setSelectAllOnFocus(true);
		
		disableContextualMenu(editName);

        builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
        });
        builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = editName.getEditableText().toString().trim();
                int chkNameRtn = ASUSWebstorage.chkName(newName);
                if (chkNameRtn != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.long_click_rename);
                    final String createdNewName = newName;
                    builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes position again, so the retry renames whatever item sits at
                            // that position when OK is pressed the next time.
                            showCloudFolderRenameDialog(ctx, apicfg, ba, position, createdNewName); //重復操作
                        }
                    });

                    if (chkNameRtn == 1)
                        builder.setMessage(R.string.please_enter_correct_keyword);
                    else
                        builder.setMessage(R.string.cloud_status_213);

                    builder.create().show();
                    return;
                }

                // The item is read from ba.list again when OK is pressed, not when the dialog
                // opened, so position must still point at the same folder by then.
                new FolderRenameTask(ctx, apicfg, ba.list.get(position),newName,true) {
                    @Override
                    protected void renameSuccess() {
                        // Runs the task's own success step first, then redraws the list, then
                        // calls the folderRenameFinish hook.
                        super.renameSuccess();
                        ba.notifyDataSetChanged();
                        folderRenameFinish();
                    }
                }.execute(null,(Void[]) null);
            }
        });
        builder.setView(editName);
        builder.create().show();
    }
    
    /**
     * Renames a saved shared entry whose display string holds a share code and a visible name;
     * only the visible name is shown and edited, and the share code is put back in front of it
     * when the rename is sent.
     */
    public void showSavedSharedRenameDialog(final Context ctx,final ApiConfig apicfg, 
    		final BrowseAdapter ba,final int position, final String... createdName) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_rename);

        final EditText editName = new EditText(ctx);
        final FsInfo fi = ba.list.get(position);
        // ShareCollection splits the stored display string; shareCode65 and orgDisplay are taken
        // once here and reused by the OK handler.
        final ShareCollection shareCollection = new ShareCollection(fi.display);
        final String shareCode65 = shareCollection.getShareCode65();
        final String orgDisplay = shareCollection.getDisplay();
		editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // A retry name replaces the visible name; the share code is never shown in the field.
        if (createdName != null && createdName.length > 0) 
        	editName.setText(createdName[0]);
        else
        	editName.setText(orgDisplay);
		editName.setSingleLine(true);
		editName.setSelectAllOnFocus(true);
		
		disableContextualMenu(editName);
		
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
			}
		});
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editName.getEditableText().toString().trim();
                int chkNameRtn = ASUSWebstorage.chkName(newName); 
				if (chkNameRtn != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.long_click_rename);
					final String createdNewName = newName;
					builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						           showSavedSharedRenameDialog(ctx, apicfg, ba, position, createdNewName); //重復操作
							}
					});
					
					if (chkNameRtn == 1)
						builder.setMessage(R.string.please_enter_correct_keyword);
					else
						builder.setMessage(R.string.cloud_status_213);
					
					builder.create().show();
					return;
				}
				
				// Joins the kept share code and the new name with a colon, e.g. code abc and name
				// Trip are sent as abc:Trip.
				new FolderRenameTask(ctx,apicfg, ba.list.get(position),shareCode65+":"+newName,true) {
					@Override
					protected void renameSuccess() {
						ba.notifyDataSetChanged();
					}
				}.execute(null,(Void[]) null);
			}
		});
		builder.setView(editName);
		builder.create().show();
    }
    
    /**
     * Lets the user rename a file before it is uploaded, then queues it with AddCreateUploadTask.
     * Only the base name is edited; the extension always comes from ui.uploadFileName.
     */
    public void showRenameToUploadDialog(final Context ctx, final UploadItem ui, final String... createdName) {
    	String _fileExt = "";
    	final String fileExt;
    	final String oldName;
    	// Example: report.final.pdf gives extPos 12, fileExt .pdf and base report.final; a name
    	// without a dot gives an empty fileExt and the whole name as base. A name like .bashrc
    	// gives extPos 0, so the whole name becomes the extension and the field starts empty.
    	int extPos = ui.uploadFileName.lastIndexOf(".");
		if (extPos > -1 && extPos < ui.uploadFileName.length())
			_fileExt = ui.uploadFileName.substring(extPos).trim();
		
		// On a retry extPos is recomputed on the retried name, which already carries the
		// extension, so the base is cut at its own last dot while fileExt still comes from the
		// upload's file name.
		if (createdName != null && createdName.length > 0)
			extPos = createdName[0].lastIndexOf(".");
		
		fileExt = _fileExt;
		// Example: retried summary.pdf has its dot at 7, so the field shows summary again.
		if (createdName != null && createdName.length > 0) {
			if (extPos > -1 && extPos < createdName[0].length())
				oldName = createdName[0].substring(0, extPos);
			else
				oldName = createdName[0];
		} else {
			if (extPos > -1 && extPos < ui.uploadFileName.length())
				oldName = ui.uploadFileName.substring(0, extPos);
			else
				oldName = ui.uploadFileName;
		}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_rename);

        final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        editName.setText(oldName);
		editName.setSingleLine(true);
		editName.setSelectAllOnFocus(true);
		
		disableContextualMenu(editName);

		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
			}
		});
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name sent on is the typed base plus the kept extension, but chkName below
				// checks only the typed base, so the extension itself is never validated.
				String newName = editName.getEditableText().toString().trim() + fileExt;
                int chkNameRtn = ASUSWebstorage.chkName(editName.getEditableText().toString().trim());
                if (chkNameRtn != 0) {
                	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.long_click_rename);
					// The retry carries the name with its extension; the split at the top of the
					// method removes it again before prefilling.
					final String createdNewName = newName;
					builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showRenameToUploadDialog(ctx, ui, createdNewName); //重復操作
                    		}
					});
					
					if (chkNameRtn == 1)
						builder.setMessage(R.string.please_enter_correct_keyword);
					else
						builder.setMessage(R.string.cloud_status_213);
					
					builder.create().show();
					return;
				}
                
                // The upload is queued, a waiting toast shown and processFinish called at once,
                // without waiting for the task to finish.
                new AddCreateUploadTask(ctx,ui,newName).execute(null,(Void[]) null);
                AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_upload_waiting, Toast.LENGTH_LONG).show();
                processFinish();
			}
		});
		builder.setView(editName);
		builder.create().show();
    }
    
    /**
     * Renames the cloud file at position in ba's list with FileRenameTask, keeping its extension.
     * The split of the display name and the retry handling follow showRenameToUploadDialog, with
     * the entry's display name in place of the upload file name.
     */
    public void showCloudFileRenameDialog(final Context ctx,final ApiConfig apicfg, 
    		                      final BrowseAdapter ba,final int position,
    		                      final BrowseToObject bto,final String... createdName) {
    	final String fileExt;
    	final String oldName;
    	String _fileExt = "";
    	int extPos = ba.list.get(position).display.lastIndexOf(".");
    	if (extPos > -1 && extPos < ba.list.get(position).display.length())
			_fileExt = ba.list.get(position).display.substring(extPos).trim();
    	
		if (createdName != null && createdName.length > 0)
			extPos = createdName[0].lastIndexOf(".");
		
		fileExt = _fileExt;
		if (createdName != null && createdName.length > 0) {
			if (extPos > -1 && extPos < createdName[0].length())
				oldName = createdName[0].substring(0, extPos);
			else
				oldName = createdName[0];
		} else {
			if (extPos > -1 && extPos < ba.list.get(position).display.length())
				oldName = ba.list.get(position).display.substring(0, extPos);
			else
				oldName = ba.list.get(position).display;
		}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_rename);

        final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        editName.setText(oldName);
		editName.setSingleLine(true);
		editName.setSelectAllOnFocus(true);
		disableContextualMenu(editName);
		
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
			}
		});
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editName.getEditableText().toString().trim() + fileExt;
                // As in the upload form, only the typed base goes through chkName.
                int chkNameRtn = ASUSWebstorage.chkName(editName.getEditableText().toString().trim());
				if (chkNameRtn != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.long_click_rename);
					final String createdNewName = newName;
					builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showCloudFileRenameDialog(ctx, apicfg, ba, position, bto, createdNewName); //重復操作
                    		}
					});
					
					if (chkNameRtn == 1)
						builder.setMessage(R.string.please_enter_correct_keyword);
					else
						builder.setMessage(R.string.cloud_status_213);
					
					builder.create().show();
					return;
				}
				
				// The task gets the adapter and position rather than the entry itself, plus bto;
				// no finish hook is called from this form.
				new FileRenameTask(ctx,apicfg, ba, position,newName,true,bto).execute(null,(Void[]) null);
			}
		});
		builder.setView(editName);
		builder.create().show();
    }
    
    /**
     * Renames the photo at position in a PhotoViewAdapter, keeping the extension of its current
     * display name. A retried name carries that extension, so it is cut at its own last dot before
     * being shown.
     */
    public void showPhotoRenameDialog(final Context ctx,final ApiConfig apicfg, 
    		                      final PhotoViewAdapter ba,final int position,
    		                      final String... createdName) {

    	// dotPos is computed once from the current display name and reused by the OK handler, so
    	// the appended extension always comes from the photo's name, never from the typed text.
    	int dotPos = ba.list.get(position).display.lastIndexOf(".");
    	
    	String oldName;
    	if (createdName != null && createdName.length > 0) {
    		// the retried name carries its own extension, so split it at its own dot
    		int namePos = createdName[0].lastIndexOf(".");
    		if (namePos > -1) {
        		oldName = createdName[0].substring(0, namePos);
        	} else {
        		oldName = createdName[0];
        	}
    	} else {
    		if (dotPos > -1) {
        		String fileExt = ba.list.get(position).display.substring(dotPos).trim();
        		oldName = ba.list.get(position).display.substring(0, dotPos);
        	} else {
        		oldName = ba.list.get(position).display;
        	}
    	}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_rename);

        final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        editName.setText(oldName);
		editName.setSingleLine(true);
		editName.setSelectAllOnFocus(true);
		
		disableContextualMenu(editName);
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
			}
		});
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName;
				// Example: display IMG_1.jpg has its dot at 5, so typing beach sends beach.jpg; a
				// name without a dot sends the typed text unchanged.
				if (dotPos > -1) {
		    		String fileExt = ba.list.get(position).display.substring(dotPos).trim();
		    		newName = editName.getEditableText().toString().trim() + fileExt;
		    	} else {
		    		newName = editName.getEditableText().toString().trim();
		    	}
				
                // Checks the typed base only, as in the other file forms.
                int chkNameRtn = ASUSWebstorage.chkName(editName.getEditableText().toString().trim());
				if (chkNameRtn != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.long_click_rename);
					final String createdNewName = newName;
					builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showPhotoRenameDialog(ctx, apicfg, ba, position, createdNewName); //重復操作
                    		}
					});
					
					if (chkNameRtn == 1)
						builder.setMessage(R.string.please_enter_correct_keyword);
					else
						builder.setMessage(R.string.cloud_status_213);
					
					builder.create().show();
					return;
				}
				
                // Unlike the cloud file form, the last argument is null and no BrowseToObject is
                // passed.
                new FileRenameTask(ctx,apicfg, ba, position,newName,null).execute(null,(Void[]) null);
			}
		});
		builder.setView(editName);
		builder.create().show();
    }
    
    
    /**
     * Renames an upload item in place and hands it to addUploadTask. The field starts with the
     * base name. A retry name is the typed base name and is shown exactly as passed.
     */
    public void showUploadItemRenameDialog(final Context ctx, final UploadItem ui, final String... createdName) {
    	// Example: photo.jpg gives dotPos 5, so the field starts with photo and typing beach
    	// stores beach.jpg. The dot position is always taken from ui.uploadFileName, never from
    	// the retry name.
    	int dotPos = ui.uploadFileName.lastIndexOf(".");
    	String oldName;
    	if (dotPos > -1) {
    		String fileExt = ui.uploadFileName.substring(dotPos).trim();
    		oldName = ui.uploadFileName.substring(0, dotPos);
    	} else {
    		oldName = ui.uploadFileName;
    	}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_rename);

        final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The retry name is shown unchanged because it is already a base name without extension.
		if (createdName != null && createdName.length > 0) 
        	editName.setText(createdName[0]);
		else
			editName.setText(oldName);
		
		editName.setSingleLine(true);
		editName.setSelectAllOnFocus(true);
		
		disableContextualMenu(editName);
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
			}
		});
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName;
				if (dotPos > -1) {
		    		String fileExt = ui.uploadFileName.substring(dotPos).trim();
		    		newName = editName.getEditableText().toString().trim() + fileExt;
		    	} else {
		    		newName = editName.getEditableText().toString().trim();
		    	}
				
                // Only the typed base is checked; the kept extension is added after validation.
                int chkNameRtn = ASUSWebstorage.chkName(editName.getEditableText().toString().trim());
				if (chkNameRtn != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.long_click_rename);
					final String createdNewName = newName;
					builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Reopens with the trimmed typed text rather than createdNewName,
								// so the field shows the base name without the extension.
								showUploadItemRenameDialog(ctx, ui, editName.getEditableText().toString().trim()); //重復操作
                    		}
					});
					
					if (chkNameRtn == 1)
						builder.setMessage(R.string.please_enter_correct_keyword);
					else
						builder.setMessage(R.string.cloud_status_213);
					
					builder.create().show();
					return;
				}
				
                // ui is changed in place before addUploadTask, so the caller's UploadItem carries
                // the new name even when the hook does nothing.
                ui.uploadFileName = newName; 
                addUploadTask(ctx, ui);
			}
		});
		builder.setView(editName);
		builder.create().show();
    }
    
    /** Creates a cloud folder under parent in this dialog's context; refreshAdapterData redraws the list. */
    public void showCreateCloudFolderDialog(final ApiConfig apicfg, final String parent, final String attr, final boolean isGroupAware) {
    	// The short forms call the full versions with the context field and no createdName, so the
    	// field starts empty or with the current name.
    	showCreateCloudFolderDialog(context, apicfg, (BrowseAdapter) null, parent, attr, isGroupAware);
    }
    
    public void showCreateCloudFolderDialog(final ApiConfig apicfg, final BrowseAdapter ba, final String parent, final String attr, final boolean isGroupAware) {
    	showCreateCloudFolderDialog(context, apicfg, ba, parent, attr, isGroupAware);
    }
    
    /** Creates a collaboration folder under parent in this dialog's context; refreshAdapterData redraws the list. */
    public void showCreateCollFolderDialog(final ApiConfig apicfg, final String parent, final String attr, final boolean isGroupAware) {
    	showCreateCollFolderDialog(context, apicfg, (BrowseAdapter) null, parent, attr, isGroupAware);
    }
    
    public void showCreateCollFolderDialog(final ApiConfig apicfg, final BrowseAdapter ba, final String parent, final String attr, final boolean isGroupAware) {
    	showCreateCollFolderDialog(context, apicfg, ba, parent, attr, isGroupAware);
    }
    
    /**
     * Short form that fills in the context field; the rename itself follows the full version
     * above.
     */
    public void showCloudFolderRenameDialog(final ApiConfig apicfg, final BrowseAdapter ba, final int position) {
    	showCloudFolderRenameDialog(context, apicfg, ba, position);
    }
    
    public void showCloudFileRenameDialog(final ApiConfig apicfg, final BrowseAdapter ba, final int position, final BrowseToObject bto) {
    	showCloudFileRenameDialog(context, apicfg, ba, position, bto);
    }
    
    /**
     * Short form that fills in the context field; the extension split follows the full version
     * above.
     */
    public void showRenameToUploadDialog(final UploadItem ui) {
    	showRenameToUploadDialog(context, ui);
    }
    
    /**
     * Recycler-list form of the folder rename: the field starts with createdName when given, else
     * the folder's display name; after the rename the list is redrawn and folderRenameFinish runs.
     */
    public void showCloudFolderRenameDialog(final ApiConfig apicfg, final FsInfoRecyclerViewAdapter rAdapter,
    		final int position, final String... createdName) {
    	// The FsInfo is taken when the prompt opens and reused by the task, and no extension is
    	// passed, so the full folder name is edited.
    	final FsInfo fi = rAdapter.getList().get(position);
    	showRenamePrompt(createdName != null && createdName.length > 0 ? createdName[0] : fi.display, "", new NameAction() {
    		@Override
    		public void onName(String newName) {
    			// The task runs in the context field, so this form needs an instance built with a
    			// Context.
    			new FolderRenameTask(context, apicfg, fi, newName, true) {
    				@Override
    				protected void renameSuccess() {
    					super.renameSuccess();
    					rAdapter.notifyDataSetChanged();
    					folderRenameFinish();
    				}
    			}.execute(null, (Void[]) null);
    		}
    	});
    }
    
    /**
     * Recycler-list form of the file rename: only the base name is edited, the extension of the
     * current display name is kept, and folderModel's cached listings are dropped by the task.
     */
    public void showCloudFileRenameDialog(final ApiConfig apicfg, final FsInfoRecyclerViewAdapter rAdapter,
    		final int position, final BrowseFolderModel folderModel, final String... createdName) {
    	String display = rAdapter.getList().get(position).display;
    	String name = createdName != null && createdName.length > 0 ? createdName[0] : display;
    	int extPos = display.lastIndexOf(".");
    	int namePos = name.lastIndexOf(".");
    	showRenamePrompt(namePos > -1 ? name.substring(0, namePos) : name,
    			extPos > -1 ? display.substring(extPos).trim() : "", new NameAction() {
    		@Override
    		public void onName(String newName) {
    			// folderModel is handed to FileRenameTask together with the adapter and position;
    			// nothing else happens here after the task starts.
    			new FileRenameTask(context, apicfg, rAdapter, position, newName, true, folderModel).execute(null, (Void[]) null);
    		}
    	});
    }
    
    /**
     * Recycler-list form of the saved shared rename: only the visible name is edited and the entry
     * is stored again as share code, colon, new name.
     */
    public void showSavedSharedRenameDialog(final ApiConfig apicfg, final FsInfoRecyclerViewAdapter rAdapter, final int position) {
    	final FsInfo fi = rAdapter.getList().get(position);
    	final ShareCollection shareCollection = new ShareCollection(fi.display);
    	final String shareCode65 = shareCollection.getShareCode65();
    	// The prompt gets an empty extension and the colon join happens only in onName, so any
    	// retry reopens with the visible name alone.
    	showRenamePrompt(shareCollection.getDisplay(), "", new NameAction() {
    		@Override
    		public void onName(String newName) {
    			new FolderRenameTask(context, apicfg, fi, shareCode65 + ":" + newName, true) {
    				@Override
    				protected void renameSuccess() {
    					rAdapter.notifyDataSetChanged();
    				}
    			}.execute(null, (Void[]) null);
    		}
    	});
    }
    
    /** Receives the accepted name, with the kept extension appended. */
    private interface NameAction {
    	void onName(String newName);
    }
    
    /**
     * The rename prompt of the recycler-list forms: the typed name is trimmed and checked with
     * chkName; a rejected name shows the same messages as above and reopens the prompt with it.
     */
    private void showRenamePrompt(final String shown, final String fileExt, final NameAction action) {
    	// Uses the context field for the dialog, its field, its strings and the error dialog, so
    	// the prompt needs the Context constructor.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(R.string.long_click_rename);
    	
    	final EditText editName = new EditText(context);
    	editName.setLayoutParams(new LinearLayout.LayoutParams(
    			android.view.ViewGroup.LayoutParams.MATCH_PARENT,
    			android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    	// shown is displayed as given; callers strip any extension before calling.
    	editName.setText(shown);
    	editName.setSingleLine(true);
    	editName.setSelectAllOnFocus(true);
    	disableContextualMenu(editName);
    	
    	builder.setNegativeButton(context.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});
    	builder.setPositiveButton(context.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// Trimmed before the check, so leading or trailing spaces never reach chkName or
    			// the task.
    			final String typedName = editName.getEditableText().toString().trim();
    			int chkNameRtn = ASUSWebstorage.chkName(typedName);
    			if (chkNameRtn != 0) {
    				AlertDialog.Builder builder = new AlertDialog.Builder(context);
    				builder.setTitle(R.string.long_click_rename);
    				builder.setNeutralButton(context.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// The retry keeps fileExt and action, so the extension and the
    						// caller's task survive any number of rejected names.
    						showRenamePrompt(typedName, fileExt, action);
    					}
    				});
    				
    				if (chkNameRtn == 1)
    					builder.setMessage(R.string.please_enter_correct_keyword);
    				else
    					builder.setMessage(R.string.cloud_status_213);
    				
    				builder.create().show();
    				return;
    			}
    			action.onName(typedName + fileExt);
    		}
    	});
    	builder.setView(editName);
    	builder.create().show();
    }
    
    /**
     * These hooks do nothing here; a subclass overrides them. In the code shown,
     * refreshAdapterData and folderCreateFinish run after a folder is created, folderRenameFinish
     * after a plain folder rename, processFinish after an upload is queued, and addUploadTask
     * receives an upload item after it is renamed.
     */
    protected void refreshAdapterData() {};
    protected void addUploadTask(final Context ctx, final UploadItem ui) {};
    protected void processFinish() {};
    protected void processCancel() {};
    protected void folderRenameFinish() {};
    protected void folderCreateFinish(long createFolderId) {};
    protected void newCollCreateFinish(long createFolderId) {};
}
