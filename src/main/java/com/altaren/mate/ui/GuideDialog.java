/*
 * Shows the guide text with the manuals and privacy titles turned into tappable links that open
 * those dialogs. Each of the two buttons dismisses the dialog, reports an "onGuided" event through
 * MateMgr with "agree" or "disagree", then calls the optional Listener. popup builds the dialog
 * and attaches the listener after construction.
 */
package com.altaren.mate.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altaren.base.ui.BaseDialog;
import com.altaren.base.utils.Helper;
import com.altaren.mate.MateMgr;

public class GuideDialog extends BaseDialog {
	public interface Listener {
		void onAgree();

		void onDisagree();
	}

	private Listener _listener = null;

	GuideDialog(final Context context) {
		super(context);
		View view = Helper.inflateLayout(context, "altaren_dialog_guide");
		setContentView(view);

		// Views are found by tag, not by id, so the layout must tag btn_agree, btn_disagree and
		// tv_content.
		Button btnAgree = Helper.findViewByTag(view, "btn_agree");
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MateMgr.getInst().performEvent("onGuided", "agree");
				if (_listener != null) {
					_listener.onAgree();
				}
			}
		});

		Button btnDisagree = Helper.findViewByTag(view, "btn_disagree");
		btnDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MateMgr.getInst().performEvent("onGuided", "disagree");
				if (_listener != null) {
					_listener.onDisagree();
				}
			}
		});

		try {
			String conText = Helper.getResString(context,
					"altaren_guide_items");
			String manText = Helper.getResString(context,
					"altaren_manuals_title");
			String priText = Helper.getResString(context,
					"altaren_privacy_title");

			// Spans are placed at the first occurrence of each title in the guide text. If a title
			// is missing, indexOf gives -1, setSpan throws, and the catch leaves tv_content
			// without the linked text while the buttons still work.
			int manSta = conText.indexOf(manText);
			int manEnd = manSta + manText.length();
			int priSta = conText.indexOf(priText);
			int priEnd = priSta + priText.length();

			final int fgColor = context.getResources().getColor(
					Helper.getResID(context, "color", "altaren_tv_a"));
			SpannableString spannable = new SpannableString(conText);
			// Both spans only set the link colour read above on the text paint.
			UnderlineSpan lineMan = new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(fgColor);
				}
			};
			UnderlineSpan linePri = new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(fgColor);
				}
			};
			ClickableSpan clickMan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ManualsDialog.popup(context);
				}
			};
			ClickableSpan clickPri = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					PrivacyDialog.popup(context);
				}
			};
			spannable.setSpan(clickMan, manSta, manEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(lineMan, manSta, manEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spannable.setSpan(clickPri, priSta, priEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(linePri, priSta, priEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView tvContent = Helper.findViewByTag(view, "tv_content");
			// LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight
			// hides the selection colour when a link is pressed.
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			tvContent.setHighlightColor(context.getResources().getColor(
					android.R.color.transparent));
			tvContent.setText(spannable);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	public static void popup(Context context) {
		popup(context, null);
	}

	/**
	 * A null listener is allowed and leaves only the "onGuided" event.
	 */
	public static void popup(Context context, Listener listener) {
		GuideDialog dlg = new GuideDialog(context);
		dlg.setListener(listener);
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

}
