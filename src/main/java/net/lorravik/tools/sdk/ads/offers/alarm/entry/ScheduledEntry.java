/*
 * Holds one timed check fixed at construction, plus a mutable packageName that callers set
 * afterwards and that ScheduledEntryStore uses as its key.
 */
package net.lorravik.tools.sdk.ads.offers.alarm.entry;

/**
 * A timed check: from startTime to endTime, under token, of the given type.
 */
public class ScheduledEntry {

	final long startTime;
	final String token;
	final int type;
	final long endTime;

	public String packageName;

	public ScheduledEntry(long startTime, String token, int type, long endTime) {
		this.startTime = startTime;
		this.token = token;
		this.type = type;
		this.endTime = endTime;
	}
}
