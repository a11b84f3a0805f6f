/*
 * Immutable holder filled once through the constructor; AppLaunchInfoProvider builds it from the
 * launcher activity it resolves.
 */
package net.lorravik.tools.app.intent;

/**
 * Label, icon and class of a package's launcher activity.
 */
public class AppLaunchInfo {

	private String name;
	/**
	 * A resource id inside the target package, not the host's.
	 */
	private int iconResId;
	private String activityName;

	public AppLaunchInfo(String name, int iconResId, String activityName) {
		this.name = name;
		this.iconResId = iconResId;
		this.activityName = activityName;
	}

	public String getName() {
		return name;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getActivityName() {
		return activityName;
	}
}
