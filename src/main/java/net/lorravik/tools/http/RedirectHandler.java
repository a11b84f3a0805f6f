/*
 * Hooks into Apache HttpClient's redirect step: the default handler still chooses the target, and
 * this subclass only reports it to the optional listener and returns it unchanged.
 */
package net.lorravik.tools.http;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Follows redirects as the default handler does and tells the listener, when there is one, each
 * new location.
 */
public class RedirectHandler extends DefaultRedirectHandler {

	private RedirectListener listener;

	public RedirectHandler(RedirectListener listener) {
		this.listener = listener;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		// The super call throws ProtocolException for a missing or bad Location header, so a
		// failed redirect is never reported.
		URI location = super.getLocationURI(response, context);
		if (listener != null) {
			listener.onRedirect(location.toString());
		}
		return location;
	}
}
