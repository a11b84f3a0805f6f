package net.lorravik.tools.advert.intent;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import net.lorravik.tools.core.util.log.Logger;

public abstract class SerializableAd implements Serializable {

    /**
     * The extra that addToIntent puts this ad under; the install receiver reads it back.
     */
    public static final String EXTRA_KEY = "uMJpK6hDkTmz";

    public void addToIntent(Intent intent) {
        try {
            // The receiver must read the extra under this same key. Any error is only logged, so
            // the caller cannot tell whether the extra was attached.
            intent.putExtra(EXTRA_KEY, this);
        } catch (Throwable t) {
            Logger.printThrowable(getClass().getSimpleName(), t);
        }
    }

    /**
     * Runs the action this ad carries once it has been read back from the intent.
     */
    public abstract void execute(Context context);
}
