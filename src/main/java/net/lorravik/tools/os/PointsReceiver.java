/*
 * Sends two broadcast actions to the subclass's two hooks; any other action is ignored.
 */
package net.lorravik.tools.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lorravik.tools.core.util.log.Logger;

/**
 * The host's points receiver: a tap on a points notification sends ACTION_VIEW_POINTS, earned
 * points come with ACTION_EARN_POINTS and their order list under EXTRA_ORDER_LIST.
 */
public abstract class PointsReceiver extends BroadcastReceiver {

	/**
	 * Senders must use these exact action strings, or the broadcast reaches neither hook.
	 */
	public static final String ACTION_VIEW_POINTS = "net.lorravik.tools.os.VIEW_POINTS";
	public static final String ACTION_EARN_POINTS = "net.lorravik.tools.os.EARN_POINTS";
	public static final String EXTRA_ORDER_LIST = "orderList";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (ACTION_VIEW_POINTS.equals(intent.getAction())) {
				onViewPoints(context);
			} else if (ACTION_EARN_POINTS.equals(intent.getAction())) {
				// The extra is cast directly: a missing extra reaches onEarnPoints as null, while
				// a value of another type throws ClassCastException, which is logged and skips the
				// hook.
				onEarnPoints(context, (EarnPointsOrderList) intent.getSerializableExtra(EXTRA_ORDER_LIST));
			}
		} catch (Throwable e) {
			Logger.error("of_", this, e);
		}
	}

	protected abstract void onViewPoints(Context context);

	protected abstract void onEarnPoints(Context context, EarnPointsOrderList orderList);
}
