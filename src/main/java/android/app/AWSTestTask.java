/*
 * Runs a paged, sorted file search and walks the results: each file found is logged, and each
 * folder found gets its own background task. That task lists the folder's children and recurses
 * into every subfolder, logging every file in the subtree. The search runs through an anonymous
 * SearchTask whose success callback stores the result in bv. The folder tasks are inner-class
 * instances built from the outer context and apicfg.
 */
package android.app;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.SearchTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.vo.BrowseVo;

public class AWSTestTask {
	private static final String tag = "AWSTestTask";

	private BrowseVo bv;
	private Context context;
	private ApiConfig apicfg;

	public AWSTestTask(Context context) {
		this.context = context;
		// The config is looked up once with key "0" and then shared by the search and by every
		// folder task started from it.
		apicfg = ASUSWebstorage.getApiCfg("0");
	}

	public void doTestTaskCase() {
		Search search = new Search("0?-?-?1?0?");
		BrowseToObject bto = new BrowseToObject(this.apicfg, search);
		// Paging When search
		bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0,
				ASUSWebstorage.fbPageSize);
		// The sort field and direction are not fixed here; they come from the stored account
		// settings through the getType lookups.
		bto.setSort(BrowseToObject.SortBy
				.getType(ASUSWebstorage.accSetting.browseSort),
				BrowseToObject.SortDirection
						.getType(ASUSWebstorage.accSetting.browseSortByDesc));

		SearchTask searchTask = new SearchTask(context, bto, null) {
			@Override
			protected void onSuccessRtn(BrowseVo _bv) {
				super.onSuccessRtn(_bv);
				// The result goes into the outer field first, and the loop then reads it back from
				// there, so a later successful search replaces it.
				AWSTestTask.this.bv = _bv;
				for (int i = 0; i < AWSTestTask.this.bv.getFsInfos().size(); i++) {
					FsInfo fs = AWSTestTask.this.bv.getFsInfos().get(i);
					if (fs.entryType == FsInfo.EntryType.File) {
						Log.e(tag, fs.display);
					} else if (fs.entryType == FsInfo.EntryType.Folder) {
						// Only folders start a task, one per folder entry in the search results;
						// entries of any other type are ignored.
						TestAsyncTask ttask = new TestAsyncTask(AWSTestTask.this.context,
								AWSTestTask.this.apicfg, fs);
						ttask.execute(null, (Void[]) null);
					}
				}
			}

			@Override
			protected void onFailRtn(BrowseVo _bv) {
				super.onFailRtn(_bv);
				Log.e("xxx", "Fail");
			}
		};
		searchTask.execute(null, (Void[]) null);
	}

	private class TestAsyncTask extends AWSBaseAsynTask {

		private FsInfo fs;

		public TestAsyncTask(Context context, ApiConfig apicfg, FsInfo fs) {
			super(context, apicfg);
			this.fs = fs;
		}

		/**
		 * Gives 1 when browseFolder hands back a non-null list and -1 otherwise, so the result
		 * reports whether a list came back, not how many entries were seen.
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			LinkedList<FsInfo> list = (LinkedList<FsInfo>) browseFolder(apicfg,
					fs, new LinkedList<FsInfo>());
			if (list != null) {
				return 1;
			} else {

				return -1;
			}
		}

		/**
		 * Walks the tree depth-first: one getFolderBrowseReturn call lists fs's children, files
		 * are logged, and each subfolder is visited by recursion before the loop moves to the next
		 * child. fsList is threaded through the recursion and returned as given.
		 */
		private List<FsInfo> browseFolder(ApiConfig apicfg, FsInfo fs,
				List<FsInfo> fsList) {
			FolderBrowseHandler fbHandler = new FolderBrowseHandler(context,
					apicfg);

			BrowseToObject bto = new BrowseToObject(apicfg,
					BrowseToObject.BrowseType.Browse, fs.id, fs.display, false, false);
			bto.setBrowsePaging(false, 1, 5000);

			FolderBrowseReturn fbRtn = fbHandler
					.getFolderBrowseReturn(fs.id, 0, 1, 0, false, 5000, 1,
							true);
			// A null return or a null child list ends that branch quietly, and the walk carries on
			// with the parent's remaining children.
			if (fbRtn != null && fbRtn.getFsInfos() != null) {
				for (int i = 0; i < fbRtn.getFsInfos().size(); i++) {
					FsInfo cFs = fbRtn.getFsInfos().get(i);
					if (cFs.entryType == FsInfo.EntryType.File) {
						Log.e(tag, cFs.display);
					} else if (cFs.entryType == FsInfo.EntryType.Folder) {
						browseFolder(apicfg, cFs, fsList);
					}
				}
			}
			return fsList;
		}
	}
}
