package net.lorravik.tools.sdk.ads.install.session;

import java.io.Serializable;

/**
 * Data that the download side attaches to an install session.
 */
public interface SessionObject extends Serializable {
}
