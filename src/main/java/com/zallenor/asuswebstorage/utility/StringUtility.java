/*
 * Small text helpers: a blank check, plus the pair that turns text into a tappable link and lets a
 * TextView pass taps to such links.
 */
package com.zallenor.asuswebstorage.utility;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class StringUtility {

	/** True for null and for text that is blank after trimming. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The whole text as one link that calls the listener when tapped. */
	public static SpannableString makeLinkSpan(CharSequence text, final View.OnClickListener listener) {
		SpannableString link = new SpannableString(text);
		link.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The tapped widget is passed on, so one listener can serve several views.
				listener.onClick(widget);
			}
		}, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return link;
	}

	/** Lets the links in the text view take taps. */
	public static void makeLinksFocusable(TextView tv) {
		MovementMethod m = tv.getMovementMethod();
		// ClickableSpans only get taps through a LinkMovementMethod. An existing one is kept, and
		// a view with linksClickable off is left alone.
		if (!(m instanceof LinkMovementMethod) && tv.getLinksClickable()) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
