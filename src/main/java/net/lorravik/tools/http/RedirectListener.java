/*
 * Callback given each redirect target as a full URI string.
 */
package net.lorravik.tools.http;

public interface RedirectListener {

	/**
	 * Called with each new location before it is requested.
	 */
	void onRedirect(String location);
}
