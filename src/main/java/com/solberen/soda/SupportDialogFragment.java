package com.solberen.soda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Confirmation dialog that sends the user to a support link; every visible string, including the
 * link, comes from Xlate translation keys.
 */
public class SupportDialogFragment extends TrackedDialogFragment{

	private Dialog supportDialog = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(Xlate.getTranslation("solberen.soda.support.title", getActivity()));
		// Not cancelable, so back or an outside touch cannot close it; only the two buttons end
		// it, and each logs which one was chosen. The fragment applies its own cancelable state
		// to the dialog, so it is set there too.
		setCancelable(false);
		builder.setMessage(Xlate.getTranslation("solberen.soda.support.text", getActivity()))
				.setCancelable(false)
				.setPositiveButton(Xlate.getTranslation("solberen.soda.support.buttonok", getActivity()), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Analytics.sendEvent("SupportConfirmPopup", "Ok", null, getActivity());
						// The link is the translated value itself, so each locale can point to a
						// different support page.
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Xlate.getTranslation("solberen.soda.support.link", getActivity()))));
					}
				}).setNegativeButton(Xlate.getTranslation("solberen.soda.support.buttoncancel", getActivity()) , new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Analytics.sendEvent("SupportConfirmPopup", "Cancel", null, getActivity());
						dialog.cancel();
					}
				});
		supportDialog = builder.create();

		return supportDialog;

	}

}
