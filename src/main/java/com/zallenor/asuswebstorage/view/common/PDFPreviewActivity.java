/*
 * Shows a document as a column of page images. onCreate builds a scrolling vertical column and
 * starts FileConvertFormatTask for the entry's id. This class is the task's listener, so
 * taskSuccess gets the conversion response. A worker thread then copies the converted file into
 * the cache, and showPages renders it back on the UI thread. The failure callbacks and every
 * download or render exception end in taskFail, which shows a toast and finishes the screen; the
 * pages column is the only view state shared along this path.
 */
package com.zallenor.asuswebstorage.view.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.FileConvertFormatTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.FileConvertFormatResponse;

/**
 * Document preview. The entry comes in the extras written by FsInfo.putIntoBundle. The server
 * converts the document to PDF; the converted version is downloaded into the cache and its pages
 * are shown one under the other. A failed conversion or download closes the screen.
 */
public class PDFPreviewActivity extends AppCompatActivity implements AsyncTaskListener {
	/**
	 * Entry read from the launching intent; its id names the conversion, the download and the
	 * cache file, and its display text becomes the title.
	 */
	private FsInfo fsInfo;
	/**
	 * Column inside the ScrollView; showPages only appends one ImageView per page, so the pages
	 * appear in document order.
	 */
	private LinearLayout pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fsInfo = new FsInfo(getIntent().getExtras());
		setTitle(fsInfo.display);
		ScrollView scrollView = new ScrollView(this);
		pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		pages.setBackgroundColor(Color.GRAY);
		scrollView.addView(pages);
		setContentView(scrollView);

		FileConvertFormatTask task = new FileConvertFormatTask(this, fsInfo.id);
		task.setAsyncTaskInterface(this);
		// Runs the conversion in the background; the outcome comes back through taskSuccess,
		// taskFail or taskOtherProblem.
		task.execute(null, (Void[]) null);
	}

	@Override
	public void taskSuccess(Object caller, Object result) {
		FileConvertFormatResponse response = (FileConvertFormatResponse) result;
		ApiConfig apiConfig = ASUSWebstorage.getApiCfg("0");
		// The address is built from the relay host and token of the config stored under key "0",
		// the session id in ApiCookies, the entry id and the version from the conversion response,
		// so a different conversion version gives a different address.
		final String url = "https://" + apiConfig.getWebRelay() + "/webrelay/directdownload/" + apiConfig.getToken()
				+ "/?dis=" + ApiCookies.sid + "&fi=" + fsInfo.id + "&pv=1&queryMode=pft&ve=" + response.getVersion();
		// One cache file per entry id, so previewing the same entry again overwrites it.
		final File pdfFile = new File(getCacheDir(), fsInfo.id + ".pdf");
		// The network read cannot run on the main thread, so the copy runs on a plain thread. Both
		// outcomes are posted back with runOnUiThread because showPages and taskFail touch views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(pdfFile);
					// Copies in 8192-byte chunks until read returns -1 at the end of the stream,
					// writing only the len bytes each read filled.
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showPages(pdfFile);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							taskFail(null);
						}
					});
				}
			}
		}).start();
	}

	private void showPages(File pdfFile) {
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
			int width = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// Each page is scaled to the screen width with its aspect ratio kept in integer
				// pixels: a 612 by 792 page on a 1080-pixel-wide screen gives 1080 * 792 / 612 =
				// 1397 pixels high.
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
				// The renderer paints only what the page draws, so the bitmap is filled white
				// first; otherwise unpainted areas would let the grey background show through.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// The renderer allows one open page at a time, so each page is closed before the
				// next openPage call.
				page.close();
				ImageView imageView = new ImageView(this);
				// Lets the ImageView's height follow the bitmap's ratio inside the full-width
				// column.
				imageView.setAdjustViewBounds(true);
				imageView.setImageBitmap(bitmap);
				pages.addView(imageView);
			}
			renderer.close();
		} catch (Exception e) {
			e.printStackTrace();
			taskFail(null);
		}
	}

	@Override
	public void taskFail(Object caller) {
		// Conversion, download and render errors all get the same server-failure message; finish
		// closes the preview because there is nothing to show.
		Toast.makeText(this, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void taskOtherProblem(Object caller, Object result) {
		taskFail(caller);
	}
}
