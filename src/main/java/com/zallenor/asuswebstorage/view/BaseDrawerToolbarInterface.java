/*
 * Declares only nested single-method listener types, so each can be given as a lambda. Nested
 * interfaces are implicitly public and static, so they are named as
 * BaseDrawerToolbarInterface.BackClickListener and so on.
 */
package com.zallenor.asuswebstorage.view;

import android.view.MenuItem;

/**
 * Callbacks a fragment hands to BaseDrawerActivity for the toolbar: the navigation button, the
 * select-mode bar and the options-menu items the activity inflates for the current browse type.
 */
public interface BaseDrawerToolbarInterface {

	interface BackClickListener {
		void onClick();
	}

	interface SearchClickListener {
		void onClick();
	}

	interface RefreshClickListener {
		void onClick();
	}

	interface SwitchRecyclerViewClickListener {
		/**
		 * Unlike the other listeners, it gets the tapped MenuItem, so the implementer can act on
		 * that item itself.
		 */
		void onClick(MenuItem item);
	}

	interface AllSelectClickListener {
		void onClick();
	}

	interface CancelSelectModeClickListener {
		void onClick();
	}

	interface CreateCollaborationFolderClickListener {
		void onClick();
	}

	interface ReadAllMessageClickListener {
		void onClick();
	}

	interface DeleteMessageClickListener {
		void onClick();
	}

	/**
	 * Items of the overflow menu.
	 */
	interface BaseDrawerToolbarMenuInterface {

		/**
		 * This is a separate type from the outer RefreshClickListener of the same name. The two
		 * are not assignable to each other, so code must name the one it means, e.g.
		 * BaseDrawerToolbarMenuInterface.RefreshClickListener.
		 */
		interface RefreshClickListener {
			void onClick();
		}

		interface SortClickListener {
			void onClick();
		}

		interface MultiSelectClickListener {
			void onClick();
		}

		interface AllRemoveFilesClickListener {
			void onClick();
		}

		interface AllMoveFilesClickListener {
			void onClick();
		}

		interface AllCopyFilesClickListener {
			void onClick();
		}

		interface AllDownloadFilesClickListener {
			void onClick();
		}

		interface AddShareCodeClickListener {
			void onClick();
		}

		interface AllRestoreClickListener {
			void onClick();
		}

		interface AllDeleteClickListener {
			void onClick();
		}

		interface ReloadFailedUploadItemClickListener {
			void onClick();
		}

		interface ClearFailedUploadItemClickListener {
			void onClick();
		}

		interface ClearSuccessUploadItemClickListener {
			void onClick();
		}

		interface ClearSuccessDownloadItemClickListener {
			void onClick();
		}
	}
}
