/*
 * Handles the button on the subscription-failure popup built by ExpiredDialogTask. It reads the
 * validator's last error through the owning task's checker. Depending on that error, it either
 * closes the app directly or first sends the user to a shop page. Either way it finishes the
 * checker's activity and kills the process.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.DialogActionListener;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

class DialogDismissListener implements DialogActionListener {
	DialogDismissListener(ExpiredDialogTask paramExpiredDialogTask) {
		owner = paramExpiredDialogTask;
	}

	@Override
	public void onDialogAction(AlertDialog2 paramAlertDialog2) {
		// Any error other than no subscription, pending user or expired license skips the shop;
		// for example ERROR_NO_NETWORK closes the app at once.
		if (owner.owner.validator.getLastError() != SubscriptionError.ERROR_NO_SUBSCRIPTION && owner.owner.validator.getLastError() != SubscriptionError.ERROR_USER_PENDING
				&& owner.owner.validator.getLastError() != SubscriptionError.ERROR_LICENSE_EXPIRED) {
			Logger.log(SubscriptionChecker.TAG, "Killing app");
			owner.owner.activity.finish();
			Process.killProcess(Process.myPid());
		} else {
			Logger.log(SubscriptionChecker.TAG, "Go to shop page");
			String linkShop = owner.owner.validator.getShopUrl();
			Logger.log(SubscriptionChecker.TAG, "Link shop:" + linkShop);
			String ID = GameConfig.getInstance().getValue("APP-PACKAGE-ID");
			Logger.log(SubscriptionChecker.TAG, "APP-PACKAGE-ID:" + ID);
			// An empty id or the literal "0" means no store target, so the shop URL opens in a
			// browser. A URL without an http or https prefix opens nothing, but the app still
			// closes below.
			if ((TextUtils.isEmpty(ID)) || (ID.equals("0"))) {
				// No store package id: open the link in a browser instead
				if ((linkShop.startsWith("http://")) || (linkShop.startsWith("https://"))) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkShop));
					intent.addFlags(268435456);
					GameConfig.getInstance().getContext().startActivity(intent);
				}
			} else
				GameConfig.getInstance().openTarget(ID, linkShop);
			// Both the store path and the browser path reach here, so every shop branch ends the
			// process.
			owner.owner.activity.finish();
			Process.killProcess(Process.myPid());
		}
	}

	final ExpiredDialogTask owner;
}
