/*
 * Mutable record of one app's experience. It holds the app's identity, its first and most recent
 * experience times, a running state, the total duration, a start time kept as text and a
 * system-app flag. Three more values are set from outside but have no getters. All of them go
 * through plain accessors with no checks.
 */
package net.lorravik.tools.runrecord.storage;

/**
 * An app's experience record. Session id, required days and required runs are set by the install
 * handler and not stored.
 */
public class AppRunRecord {

	private String packageName;
	private String appName;
	private String category;
	/**
	 * The long and int fields start at 0 and the strings at null until their setters run.
	 */
	private long firstExperienceTime;
	private long recentExperienceTime;
	private int runningState;
	private long experienceDuration;
	/**
	 * Kept as text rather than a number, so callers convert it both ways.
	 */
	private String tempSavedStartTime;
	private int systemAppFlag;
	/**
	 * These three fields have setters but no getters, so outside code can write them but only this
	 * class can read them.
	 */
	private String sessionId;
	private int requiredDays;
	private int requiredRuns;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getFirstExperienceTime() {
		return firstExperienceTime;
	}

	public void setFirstExperienceTime(long firstExperienceTime) {
		this.firstExperienceTime = firstExperienceTime;
	}

	public long getRecentExperienceTime() {
		return recentExperienceTime;
	}

	public void setRecentExperienceTime(long recentExperienceTime) {
		this.recentExperienceTime = recentExperienceTime;
	}

	public int getRunningState() {
		return runningState;
	}

	public void setRunningState(int runningState) {
		this.runningState = runningState;
	}

	public long getExperienceDuration() {
		return experienceDuration;
	}

	public void setExperienceDuration(long experienceDuration) {
		this.experienceDuration = experienceDuration;
	}

	public String getTempSavedStartTime() {
		return tempSavedStartTime;
	}

	public void setTempSavedStartTime(String tempSavedStartTime) {
		this.tempSavedStartTime = tempSavedStartTime;
	}

	public int getSystemAppFlag() {
		return systemAppFlag;
	}

	public void setSystemAppFlag(int systemAppFlag) {
		this.systemAppFlag = systemAppFlag;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setRequiredDays(int requiredDays) {
		this.requiredDays = requiredDays;
	}

	public void setRequiredRuns(int requiredRuns) {
		this.requiredRuns = requiredRuns;
	}
}
