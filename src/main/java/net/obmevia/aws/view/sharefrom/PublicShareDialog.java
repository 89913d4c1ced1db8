/*
 * Builds and shows alert dialogs and a small popup info window, and opens a collaboration folder's
 * edit screen. The three showDialog overloads follow one pattern: an optional title, then a
 * message, an inflated layout or a list adapter as the body, then the buttons. When both button
 * captions are null, a single confirm button is added instead. Each call stores its new dialog or
 * popup in the dialog or infoWindow field, so those fields refer only to the most recent one.
 */
package net.obmevia.aws.view.sharefrom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class PublicShareDialog {
	protected AlertDialog dialog = null;
	protected PopupWindow infoWindow = null;
	protected Context context;

	public PublicShareDialog(Context context) {
		this.context = context;
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Passing null for both captions and the listener, as
	 * the error dialogs elsewhere do, gives a single confirm button whose press just closes the
	 * dialog.
	 */
	public void showDialog(String title, String message,
			String positive_button_txt, String negative_btn_txt,
			DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 設定Title
		if (title != null) {
			builder.setTitle(title);
		}
		// 設定內文
		if (message != null) {
			builder.setMessage(message);
		}
		// 設定正向按鈕
		if (positive_button_txt != null) {
			builder.setPositiveButton(positive_button_txt, listener);
		}
		// 設定負向按鈕
		if (negative_btn_txt != null) {
			builder.setNegativeButton(negative_btn_txt, listener);
		}
		// 沒參數一律給個預設按鈕
		if (positive_button_txt == null && negative_btn_txt == null)
			builder.setPositiveButton(context.getString(R.string.Btn_confirm),
					null);

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * layout_id must name a layout resource. The inflated view is not kept in a field, so after
	 * show its widgets can be reached through the dialog field.
	 */
	public void showDialog(String title, int layout_id,
			String positive_button_txt, String negative_btn_txt,
			DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 設定Title
		if (title != null) {
			builder.setTitle(title);
		}

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View v_coll_setting = li.inflate(layout_id, null);
		if (v_coll_setting != null)
			builder.setView(v_coll_setting);

		// 設定正向按鈕
		if (positive_button_txt != null) {
			builder.setPositiveButton(positive_button_txt, listener);

		}
		// 設定負向按鈕
		if (negative_btn_txt != null) {
			builder.setNegativeButton(negative_btn_txt, listener);
		}
		// 沒參數一律給個預設按鈕
		if (positive_button_txt == null && negative_btn_txt == null)
			builder.setPositiveButton(context.getString(R.string.Btn_confirm),
					null);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * When an adapter is given, the same listener also receives item taps. For a tap, which is the
	 * item's position (0 or more); for a button press it is one of the negative BUTTON_ constants.
	 */
	public void showDialog(String title, ListAdapter adapter,
			String positive_button_txt, String negative_btn_txt,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 設定Title
		if (title != null) {
			builder.setTitle(title);
		}
		if (adapter != null) {
			builder.setAdapter(adapter, listener);
		}
		// 設定正向按鈕
		if (positive_button_txt != null) {
			builder.setPositiveButton(positive_button_txt, listener);
		}
		// 設定負向按鈕
		if (negative_btn_txt != null) {
			builder.setNegativeButton(negative_btn_txt, listener);
		}
		// 沒參數一律給個預設按鈕
		if (positive_button_txt == null && negative_btn_txt == null)
			builder.setPositiveButton(context.getString(R.string.Btn_confirm),
					null);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opens the edit screen straight away from folderData and collTag. collTag 0 opens the owner's
	 * editor; any other value opens the editor for folders shared by others.
	 */
	public void editBrowseActivityAction(String saveErrorMsg, String saveMsg,
			String errorTitle, String saveTitle, FsInfo folderData, int collTag) {
		intentToEditBrowseActivity(folderData, collTag);
	}

	public void showPopupInfoWindow(View parent, String showInfo) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundResource(R.drawable.searchbg);
		TextView tvHo = new TextView(context);
		tvHo.setText(showInfo);
		tvHo.setTextSize(15);
		tvHo.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(5, 5, 5, 5);
		ll.addView(tvHo, llp);

		// WRAP_CONTENT in both directions sizes the window to the text. The text view's
		// FILL_PARENT width then fills only that width, inside the 5-pixel margins set above.
		infoWindow = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		infoWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// The transparent background is set together with focus and outside touch so that a touch
		// outside the window or the back key dismisses it; PopupWindow relies on a non-null
		// background for this.
		ColorDrawable dw = new ColorDrawable(0);
		infoWindow.setBackgroundDrawable(dw);
		infoWindow.setFocusable(true);
		// touching outside the popup dismisses it
		infoWindow.setOutsideTouchable(true);
		// The popup is anchored below the parent view's bottom-left corner.
		infoWindow.showAsDropDown(parent);
	}

	/**
	 * f must not be null. isbackup is always sent as "0" and isReadOnly as false. Only the
	 * by-others screen receives owner_id, taken from collOwnerId.
	 */
	private void intentToEditBrowseActivity(FsInfo f, int collTag) {

		Intent it;
		if (collTag == 0) {
			it = new Intent(context, CollaborationEditBrowseActivity.class);
		} else {
			it = new Intent(context,
					CollaborationEditByOthersBrowseActivity.class);
			it.putExtra("owner_id", f.collOwnerId);
		}

		it.putExtra("fi.id", f.id);
		it.putExtra("fi.display", f.display);
		it.putExtra("fi.isbackup", "0");
		it.putExtra("fi.isReadOnly", false);
		it.putExtra("is_bulletin", f.isBulletin);

		// A null or blank privilege is left out, so the target finds no extra rather than an empty
		// string. The same rule applies to nonmemberprivilege.
		if (f.privilege != null && f.privilege.trim().length() > 0) {
			it.putExtra("fi.privilege", f.privilege);
		}
		if (f.nonmemberprivilege != null
				&& f.nonmemberprivilege.trim().length() > 0) {
			it.putExtra("fi.nonmemberprivilege", f.nonmemberprivilege);
		}
		// CLEAR_TOP brings an existing instance of the target to the front and finishes the
		// activities above it in the task.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}

}
