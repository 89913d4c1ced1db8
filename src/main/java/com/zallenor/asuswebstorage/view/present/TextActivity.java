/*
 * Downloads a text file from the URL passed in the launching intent, keeps the whole text in the
 * shared builder sb, and shows it in pages of PAGESIZE characters in an EditText. On a fresh start
 * onCreate runs DownloadToViewTask, which fills sb, computes totalPage and shows the page at
 * pageNo; on recreation the url, text size and shown text come back from the saved Bundle instead.
 * The previous/next buttons move pageNo and run a task that slices sb, and the size buttons run
 * tasks that step textSize by 2. Every task shares mdialog, sb, pageNo and textSize: background
 * work changes the fields and onPostExecute applies them to the views.
 */
package com.zallenor.asuswebstorage.view.present;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.utility.MyHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 顯示文字
 * 
 */
public class TextActivity extends Activity {
	private static final String TAG = "TextActivity";

	private EditText mTview1;// 內容輸出
	private ScrollView mScroll;
	StringBuilder sb = new StringBuilder();// 儲存文字用
	/**
	 * Page length in characters; a 4500-character text gives pages 0–1999, 2000–3999 and
	 * 4000–4499.
	 */
	private static final int PAGESIZE = 2000;// 每次讀取文件大小
	/**
	 * Zero-based; the toasts show it as pageNo + 1.
	 */
	private int pageNo = 0;// 目前頁數
	/**
	 * Set only by DownloadToViewTask as the ceiling of sb.length() / PAGESIZE, so it stays 0 until
	 * a download finishes.
	 */
	private int totalPage = 0;// 文字檔總頁數
	private String url;
	/**
	 * Shared by every task: whichever task runs last owns it, and initSpin replaces it before a
	 * page change.
	 */
	private ProgressDialog mdialog = null;// 提示等待資訊
	private Handler handler = new Handler();

	SharedPreferences mPrefs;
	private ApiConfig apicfg = null;// 網路設定儲存部份

	/**
	 * The up and down buttons toggle these opposite ways: ll_up visible means both ll_dn views are
	 * invisible.
	 */
	private View ll_up, ll_dn1, ll_dn2;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "onRestoreInstanceState");

		// Reads the same keys onSaveInstanceState writes; it sets the view's size but not the
		// textSize field, which onCreate already restored.
		url = savedInstanceState.getString("url");
		mTview1.setTextSize(savedInstanceState.getFloat("textsize"));
		mTview1.setText(savedInstanceState.getString("text"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "onSaveInstanceState");
		outState.putString("url", url);
		// Saves the textSize field rather than reading the size back from the view.
		outState.putFloat("textsize", textSize);
		outState.putString("text", mTview1.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "onPause: Cloud Info Saved to AWSPrefs");

		// Writes the cloud settings back on every pause, so changes to apicfg elsewhere are kept.
		AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, apicfg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout.editor);

		/** load cloud info **/
		apicfg = ASUSWebstorage.getApiCfg("0");
		// After goSplash the method does not return, so the views are still set up and the
		// download may still start.
		if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.getToken() == null) {
			ASUSWebstorage.goSplash(this);
		}

		mTview1 = (EditText) findViewById(Res.id.TextView01);
		mScroll = (ScrollView) findViewById(Res.id.view4);

		ll_up = findViewById(Res.id.ll_up);
		ll_dn1 = findViewById(Res.id.ll_dn1);
		ll_dn2 = findViewById(Res.id.ll_dn2);

		// Recreation reuses the saved text and skips the network; only a first launch downloads.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			textSize = savedInstanceState.getFloat("textsize");
			mTview1.setTextSize(textSize);
			mTview1.setText(savedInstanceState.getString("text"));
		} else {
			url = getIntent().getStringExtra("url");
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "Load Text From URL:" + url);
			new DownloadToViewTask(url).execute(null, null);
		}

		((ImageButton) findViewById(Res.id.up)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_up.setVisibility(View.INVISIBLE);
				ll_dn1.setVisibility(View.VISIBLE);
				ll_dn2.setVisibility(View.VISIBLE);
			}
		});

		((ImageButton) findViewById(Res.id.dwon)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_up.setVisibility(View.VISIBLE);
				ll_dn1.setVisibility(View.INVISIBLE);
				ll_dn2.setVisibility(View.INVISIBLE);
			}
		});
		((ImageButton) findViewById(Res.id.pre)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decrement first, then check: on page 0 the count goes to -1, is reset to 0, and
				// no task runs.
				pageNo--;
				if (pageNo >= 0) {
					initSpin();
					new PreViewTask().execute(null, null);// 前一頁
				} else {
					pageNo = 0;
				}
			}
		});
		((ImageButton) findViewById(Res.id.next)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Past the last page pageNo is left equal to totalPage; with totalPage 3 and
				// pageNo 2, next sets 3, and a later previous returns to 2, showing the last page
				// again.
				pageNo++;
				if (pageNo < totalPage) {
					initSpin();
					new NextViewTask().execute(null, null);// 下一頁
				} else {
					pageNo = totalPage;
				}
			}
		});
		((ImageButton) findViewById(Res.id.textBig)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new TextBigTask().execute(null, null);
			}
		});
		((ImageButton) findViewById(Res.id.textSmall)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new TextSmallTask().execute(null, null);
			}
		});
	}

	/**
	 * 複製一段文字至剪貼簿
	 * 
	 * @param copyStr
	 *            要複製的文字
	 */
	private void CopyToClipboard(String copyStr) {
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cm.setText(copyStr);
	}

	/**
	 * 複製全部文字至剪貼簿
	 */
	private void CopyAllToClipboard() {
		CopyToClipboard(mTview1.getText().toString());
	}

	/**
	 * 以URL串連方式取得文字資訊 ＊＊＊＊＊需注意網路環境＊＊＊＊＊
	 * 
	 * @param URL
	 *            文字檔連結
	 */
	private void DownloadText(String URL) {
		// The text is read in chunks of this many chars and appended to a fresh sb, so a new
		// download replaces any earlier text.
		int BUFFER_SIZE = 2000;
		InputStream in;
		try {
			in = getInputStreamFromUrl(URL);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		// A null stream means the request failed; sb keeps its previous content, empty on first
		// use.
		if (in == null)
			return;
		// No charset is given, so the reader uses the platform default encoding.
		InputStreamReader isr = new InputStreamReader(in);
		sb = new StringBuilder();
		char[] inputBuffer = new char[BUFFER_SIZE];
		try {
			int charRead;
			// The loop ends when read returns -1 at end of stream (or 0).
			while ((charRead = isr.read(inputBuffer)) > 0) {
				String d = String.copyValueOf(inputBuffer, 0, charRead);
				sb.append(d);
				inputBuffer = new char[BUFFER_SIZE];
			}
			// The stream is closed only when reading completes without an exception.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * GET方式取得串流
	 * 
	 * @param url
	 *            檔案來源URL
	 * @return 傳回取得資料串流
	 * @throws IOException
	 */
	public InputStream getInputStreamFromUrl(String url) throws IOException {
		InputStream content = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient;

			// Private-cloud setups use MyHttpClient, which the assignment shows is a
			// DefaultHttpClient subtype.
			if(Res.isPrivateCloud(this)){
				httpclient = new MyHttpClient();
			}else{
				httpclient = new DefaultHttpClient();	
			}
			
			HttpResponse response = httpclient.execute(httpGet);
			content = response.getEntity().getContent();
		} catch (Exception e) {
			if (ASUSWebstorage.DEBUG)
				Log.w(TAG, e.getMessage());
		}
		return content;
	}

	/**
	 * Only even steps of 2 change it: starting at 12, TextBigTask stops at 58 and TextSmallTask
	 * stops at 2.
	 */
	private float textSize = 12;

	private class TextBigTask extends AWSBaseBaseAsynTask {
		@Override
		protected Integer doInBackground(Void... params) {
			// Publishing 0 runs onProgressUpdate on the UI thread, which shows the waiting dialog
			// before the result arrives.
			publishProgress(0);
			Integer result = 0;
			if (textSize < 58) {
				textSize = textSize + 2;
				result = 1;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mdialog != null)
				mdialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Both branches show a new dialog; one already on screen is left alone, so repeated
			// taps do not stack dialogs.
			if (mdialog != null && !mdialog.isShowing()) {
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_set_apply), true, true);
			} else if (mdialog == null) {
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_set_apply), true, true);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 means the limit was reached, so the view keeps its size and only the
			// dialog closes.
			if (result == 1)
				mTview1.setTextSize(textSize);
			if (mdialog != null)
				mdialog.dismiss();
		}
	}

	private class TextSmallTask extends AWSBaseBaseAsynTask {
		@Override
		protected Integer doInBackground(Void... params) {
			publishProgress(0);
			Integer result = 0;
			if (textSize > 2) {
				textSize = textSize - 2;
				result = 1;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mdialog != null)
				mdialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (mdialog != null && !mdialog.isShowing()) {
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_set_apply), true, true);
			} else if (mdialog == null) {
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_set_apply), true, true);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1)
				mTview1.setTextSize(textSize);
			if (mdialog != null)
				mdialog.dismiss();
		}
	}

	private class NextViewTask extends AWSBaseBaseAsynTask {
		String s = "";

		@Override
		protected Integer doInBackground(Void... params) {
			publishProgress(0);

			// For pageNo 1 this is 2000 to 4000, clipped to sb.length() so the last page may be
			// shorter.
			int start = pageNo * PAGESIZE;
			int end = start + PAGESIZE;

			if (end > sb.length()) {
				end = sb.length();
			}

			s = sb.substring(start, end);
			return 1;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mdialog != null)
				mdialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (mdialog != null && !mdialog.isShowing()) {
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_set_apply), true, true);
			} else if (mdialog == null) {
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_set_apply), true, true);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mTview1.setText(s);
				mScroll.scrollTo(0, 0);
			}
			if (mdialog != null)
				mdialog.dismiss();

			// Shows the position, e.g. "2/3" for pageNo 1 of three pages.
			AWSToast.makeText(TextActivity.this, "" + (pageNo + 1) + "/" + totalPage, Toast.LENGTH_LONG).show();
		}
	}

	private class PreViewTask extends AWSBaseBaseAsynTask {
		String s = "";

		@Override
		protected Integer doInBackground(Void... params) {
			publishProgress(0);

			int start = pageNo * PAGESIZE;
			int end = start + PAGESIZE;

			if (end > sb.length()) {
				end = sb.length();
			}

			s = sb.substring(start, end);
			return 1;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mdialog != null)
				mdialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			// The shown code only publishes 0, so this shows a new dialog in place of the unshown
			// one built by initSpin.
			if(values[0] == 0){
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_set_apply), true, true);
			}
			else{
				mdialog.dismiss();
				AWSToast.makeText(TextActivity.this, "" + (pageNo + 1) + "/" + totalPage, Toast.LENGTH_LONG).show();
			}			
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mTview1.setText(s);
				mScroll.scrollTo(0, 0);
			}
			if (mdialog != null)
				mdialog.dismiss();
		}
	}

	private class DownloadToViewTask extends AWSBaseBaseAsynTask {
		String s = "";
		String url = null;

		public DownloadToViewTask(String url) {
			this.url = url;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 啟用動畫
			publishProgress(0);

			DownloadText(url);
			// 4500 characters gives 2 + 1 = 3 pages; 4000 gives exactly 2; an empty text gives 0.
			totalPage = (sb.length() / PAGESIZE) + (sb.length() % PAGESIZE > 0 ? 1 : 0);

			// On a fresh start pageNo is 0, so the first page is shown.
			int start = pageNo * PAGESIZE;
			int end = start + PAGESIZE;

			if (end > sb.length()) {
				end = sb.length();
			}

			// If the download failed and sb is empty, start and end are both 0 and the page is an
			// empty string.
			s = sb.substring(start, end);
			return 1;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mdialog != null)
				mdialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 0){
				mdialog = ProgressDialog.show(TextActivity.this, getString(Res.string.app_name), getString(Res.string.dialog_conn_svr), true, true);
			}
			else {
				mdialog.dismiss();
				AWSToast.makeText(TextActivity.this, "" + (pageNo + 1) + "/" + totalPage, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mTview1.setText(s);
				// The size is applied here as well as in onCreate's restore path, so a fresh start
				// uses the 12 default.
				mTview1.setTextSize(textSize);
			}
			if (mdialog != null)
				mdialog.dismiss();
			AWSToast.makeText(TextActivity.this, "" + (pageNo + 1) + "/" + totalPage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a non-cancelable spinner without showing it; the page task's onProgressUpdate sees it
	 * not showing and replaces it with a dialog from ProgressDialog.show.
	 */
	private void initSpin() {
		mdialog = new ProgressDialog(TextActivity.this);
		mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mdialog.setMessage(getString(Res.string.dialog_loading));
		mdialog.setCancelable(false);
	}

}
