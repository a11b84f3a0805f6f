/*
 * Lazy singleton that keeps the application context, so the intents it builds hold no activity.
 */
package net.lorravik.tools.os;

import android.content.Context;
import android.content.Intent;

public class OffersManager {

	public static final String EXTRA_N = "n";

	private static OffersManager instance;

	private Context context;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is kept.
			instance = new OffersManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Opens the offers screen with the given flags; n rides along under EXTRA_N.
	 */
	public Intent getOffersIntent(int flags, int n) {
		// The intent is only built, not started; starting it from a non-activity context needs
		// FLAG_ACTIVITY_NEW_TASK among the flags.
		return new Intent(context, OffersActivity.class).addFlags(flags).putExtra(EXTRA_N, n);
	}
}
