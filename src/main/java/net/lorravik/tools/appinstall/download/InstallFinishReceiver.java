/*
 * Receives broadcasts and chooses one of two paths: an ad object carried in the intent runs
 * itself, and otherwise a package-added event starts an InstallFinishHandler for the new package.
 */
package net.lorravik.tools.appinstall.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import net.lorravik.tools.advert.intent.SerializableAd;
import net.lorravik.tools.core.util.log.Logger;

/**
 * Runs the SerializableAd that an intent carries; otherwise, for PACKAGE_ADDED, finishes the
 * install of the added package.
 */
public class InstallFinishReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Serializable ad = intent.getSerializableExtra(SerializableAd.EXTRA_KEY);
			// instanceof is false for null, so an intent without the extra falls through to the
			// package check.
			if (ad instanceof SerializableAd) {
				((SerializableAd) ad).execute(context);
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
				// For a package: data URI the scheme-specific part is the bare package name, e.g.
				// package:a.b gives a.b.
				new InstallFinishHandler(intent.getData().getSchemeSpecificPart()).execute(context);
			}
		} catch (Throwable e) {
			Logger.error("download_", this, e);
		}
	}
}
