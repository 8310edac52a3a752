/*
 * Shows the page named by the MANUALS_URL parameter in a WebView, with one button that dismisses
 * the dialog. popup reads the URL from MateMgr and builds nothing when it is empty or absent.
 */
package com.altaren.mate.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.altaren.base.ui.BaseDialog;
import com.altaren.base.ui.BaseWebView;
import com.altaren.base.utils.Helper;
import com.altaren.mate.MateMgr;

public class ManualsDialog extends BaseDialog {
	private WebView _webView;

	public ManualsDialog(Context context) {
		super(context);
		View view = Helper.inflateLayout(context, "altaren_dialog_manuals");
		setContentView(view);

		Button btnSure = Helper.findViewByTag(view, "btn_sure");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		_webView = Helper.findViewByTag(view, "wv_content");
		BaseWebView.settingDefault(_webView);
	}

	public static void popup(Context context) {
		// The value comes from MateMgr's Param, normally supplied in the init parameters.
		String manualsUrl = (String) MateMgr.getInst().getParameter(
				"MANUALS_URL");
		if (TextUtils.isEmpty(manualsUrl)) {
			return;
		}
		ManualsDialog dlg = new ManualsDialog(context);
		dlg.loadUrl(manualsUrl);
	}

	public void loadUrl(String url) {
		_webView.loadUrl(url);
	}
}
