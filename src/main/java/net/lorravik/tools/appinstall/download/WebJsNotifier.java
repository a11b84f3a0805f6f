/*
 * Process-wide singleton holding two lists that callers add to and remove from: install listeners
 * and WebViews. notifyListeners and notifyWebJs each walk one list and pass it the app id.
 */
package net.lorravik.tools.appinstall.download;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorravik.tools.core.util.log.Logger;

/**
 * Tells the registered install listeners, and the JavaScript of the registered offers WebViews,
 * which app has been installed.
 */
public class WebJsNotifier {

	public interface InstallListener {
		void onAppInstalled(int appId);
	}

	private static WebJsNotifier instance;

	/**
	 * Copy-on-write lists let entries be added or removed while a notify loop runs, without
	 * ConcurrentModificationException; a running loop sees the list as it was when the loop began.
	 */
	private List<InstallListener> listeners = new CopyOnWriteArrayList<InstallListener>();
	private List<WebView> webViews = new CopyOnWriteArrayList<WebView>();

	public static synchronized WebJsNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new WebJsNotifier();
		}
		return instance;
	}

	public void addListener(InstallListener listener) {
		listeners.add(listener);
	}

	public void removeListener(InstallListener listener) {
		listeners.remove(listener);
	}

	public void addWebView(WebView webView) {
		webViews.add(webView);
	}

	public void removeWebView(WebView webView) {
		webViews.remove(webView);
	}

	public void notifyListeners(int appId) {
		for (InstallListener listener : listeners) {
			// Each listener is guarded on its own, so one that throws does not stop the rest.
			try {
				listener.onAppInstalled(appId);
			} catch (Throwable e) {
				Logger.error("download_", this, e);
			}
		}
	}

	/**
	 * Calls the page's onAppInstalled(appId) in every registered WebView.
	 */
	public void notifyWebJs(int appId) {
		for (WebView webView : webViews) {
			try {
				// Loads e.g. javascript:onAppInstalled(42), so the page must define a global
				// onAppInstalled; WebView methods expect the thread the view was created on.
				webView.loadUrl("javascript:onAppInstalled(" + appId + ")");
			} catch (Throwable e) {
				Logger.error("download_", this, e);
			}
		}
	}
}
