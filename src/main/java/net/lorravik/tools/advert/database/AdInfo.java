/*
 * Plain mutable record of one ad: three text fields and five int fields. Each field has its own
 * getter and setter, with no checks or conversions, so any value is kept exactly as given, null
 * included.
 */
package net.lorravik.tools.advert.database;

public class AdInfo {

	private String packageName;
	private String adId;
	private String appName;
	/**
	 * The int fields start at 0 and the strings at null until a setter runs.
	 */
	private int type;
	private int step;
	private int status;
	private int count;
	private int pointType;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPointType() {
		return pointType;
	}

	public void setPointType(int pointType) {
		this.pointType = pointType;
	}
}
