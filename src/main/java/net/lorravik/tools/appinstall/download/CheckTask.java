/*
 * A Runnable that carries an InstallFinishHandler, a text and an offset; when run, it shows the
 * text as a long Toast through the handler's appContext.
 */
package net.lorravik.tools.appinstall.download;

import android.view.Gravity;
import android.widget.Toast;

import net.lorravik.tools.core.util.log.Logger;

/**
 * Shows the install prompt as a Toast, offset pixels from the top of the screen.
 */
class CheckTask implements Runnable {

	private InstallFinishHandler handler;
	private String text;
	private int offset;

	CheckTask(InstallFinishHandler handler, String text, int offset) {
		this.handler = handler;
		this.text = text;
		this.offset = offset;
	}

	@Override
	public void run() {
		try {
			Toast toast = Toast.makeText(handler.appContext, text, Toast.LENGTH_LONG);
			// With TOP gravity the y offset counts down from the top edge, and x stays 0 so the
			// toast stays centred.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
			toast.show();
		} catch (Throwable e) {
			Logger.error("download_", this, e);
		}
	}
}
