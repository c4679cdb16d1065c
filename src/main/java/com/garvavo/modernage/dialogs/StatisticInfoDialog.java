/*
 * Shows a cancelable information message taken from the argument bundle, and lets the caller
 * replace that text later through statisticDialogUpdate.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.widgets.NewsTextView;

public class StatisticInfoDialog extends BaseCloseableDialog {

	/**
	 * Kept so statisticDialogUpdate can rewrite the message; it is null until onCreateView runs.
	 */
	NewsTextView infoMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
	
		View rootView = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_info_event, true);
		if (rootView == null || bundle == null) {
			dismiss();
			return null;
		}

		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		infoMessage = rootView.findViewById(R.id.infoMessage);
		BundleUtil.setMessage(infoMessage, bundle);

		return rootView;
	}

	public void statisticDialogUpdate(Bundle bundle) {
		// A null bundle leaves the current message unchanged.
		if (bundle != null ) {
			BundleUtil.setMessage(infoMessage, bundle);
		}
	}
}
