/*
 * Finishes the handling of an installed package named at construction. execute looks up a stored
 * install session for that package. If one exists, it classifies the matching ad record, schedules
 * a timed check and incentive tracking, deletes the downloaded apk, creates a shortcut, posts a
 * toast check, updates the notification, notifies listeners, launches the app, records a run
 * record, then removes the session. If no session exists, it reads a stored flag and may post a
 * default check. Each step has its own try/catch, so one failure is logged and the later steps
 * still run.
 */
package net.lorravik.tools.appinstall.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.io.File;

import net.lorravik.tools.AdManager;
import net.lorravik.tools.sdk.ads.app.info.InstalledAppInfo;
import net.lorravik.tools.sdk.ads.config.AppConstants;
import net.lorravik.tools.sdk.ads.install.session.InstallSession;
import net.lorravik.tools.sdk.ads.install.session.InstallSessionManager;
import net.lorravik.tools.sdk.ads.install.session.SessionObject;
import net.lorravik.tools.advert.intent.SerializableAd;
import net.lorravik.tools.sdk.ads.offers.alarm.entry.ScheduledEntry;
import net.lorravik.tools.sdk.ads.offers.alarm.entry.ScheduledEntryStore;
import net.lorravik.tools.sdk.ads.offers.alarm.entry.TokenGenerator;
import net.lorravik.tools.advert.database.AdDatabase;
import net.lorravik.tools.advert.database.AdInfo;
import net.lorravik.tools.runrecord.storage.AppRunRecord;
import net.lorravik.tools.runrecord.storage.RunRecordStore;
import net.lorravik.tools.runrecord.storage.IncentiveTracker;
import net.lorravik.tools.core.util.file.FileHelper;
import net.lorravik.tools.core.util.log.Logger;
import net.lorravik.tools.sdk.base.prefs.PreferenceStore;
import net.lorravik.tools.app.intent.ActivityManagerHelper;
import net.lorravik.tools.app.intent.DeviceMetrics;
import net.lorravik.tools.app.intent.IntentLauncher;
import net.lorravik.tools.app.intent.MainThreadHandler;
import net.lorravik.tools.core.util.text.StringUtils;

public class InstallFinishHandler extends SerializableAd {

	private String packageName;

	private int taskId;
	
	Context appContext;

	/**
	 * Static counter shared by all instances; each constructor call takes the next value as
	 * taskId, which only tags log lines.
	 */
	private static int instanceCount = 0;

	/**
	 * If normalizing fails, the error is logged and packageName stays null, so execute returns at
	 * its first check.
	 */
	public InstallFinishHandler(String packageName) {
		this.taskId = ++instanceCount;
		try {

			this.packageName = StringUtils.normalize(packageName);

		} catch (Throwable e) {
			Logger.error("download_", this, e);
		}
	}

	private void scheduleDefaultCheck() {
		// Posts the default text with no delay, unlike the three-second delay used for session
		// text.
		postCheck(AppConstants.getDefaultToastText(), 0);
	}

	private void scheduleCheck(String toastText) {
		postCheck(toastText, 3 * 1000);
	}

	/**
	 * Relies on appContext, which is assigned only in execute, so it must be called after execute
	 * has set it.
	 */
	private void postCheck(final String toastText, int delay) {
		try {

			// Empty or null text posts nothing.
			if (StringUtils.isEmpty(toastText)) {
				return;
			}

			int toastOffset = 0;
			try {
				// Places the toast at 90% of screen height, e.g. 1920 px gives 1728; if the
				// metrics call fails the offset stays 0.
				toastOffset = (int) (DeviceMetrics.getInstance(appContext).getScreenHeight() * 0.9);
			} catch (Throwable e) {
				Logger.error("download_", this, e);
			}

			MainThreadHandler.getInstance().postDelayed(new CheckTask(this, toastText, toastOffset), delay);
		} catch (Throwable e) {
			Logger.error("download_", this, e);
		}
	}

	@Override
	public void execute(Context context) {
		// All three marks start at the start time, so phases never reached report 0 ms and the
		// remaining time falls into the last phase.
		long execStartTime = System.currentTimeMillis();
		long phase1EndTime = execStartTime;
		long phase2EndTime = execStartTime;
		try {
			if (packageName == null || context == null) {
				return;
			}

			appContext = context.getApplicationContext();

			if (appContext != null) {
				// 根据包名从数据库中查找业务层的sessionid
				Logger.info("download_", this, "[%d]App【%s】安装成功:", taskId, packageName);
				InstallSessionManager installSessionManager = InstallSessionManager.getInstance(appContext);
				InstallSession installSession = installSessionManager.getSession(appContext, packageName,
						SystemInfo.getSessionKey());
				Logger.warn("download_", this, "[%d]App【%s】安装成功:session %s存在", taskId, packageName,
						installSession == null ? "不" : "");
				if (installSession != null) {
					// A record of type 1 with point type 1 is a point ad; any other record, or no
					// record, is a normal ad. Only a found record sets advertFound. A lookup
					// exception sets both advertFound and normalAdvert.
					AdInfo adInfo = null;
					boolean normalAdvert = false;
					boolean pointAdvert = false;
					boolean advertFound = false;
					try {
						adInfo = AdDatabase.getInstance(appContext).getAdByPackage(installSession.getPackageName());
						if (adInfo != null) {
							advertFound = true;
							if (adInfo.getType() == 1) {
								if (adInfo.getPointType() == 1) {
									// 积分广告
									pointAdvert = true;
								} else {
									// 普通广告
									normalAdvert = true;
								}
							} else {
								// 普通广告
								normalAdvert = true;
							}
						} else {
							normalAdvert = true;
						}
					} catch (Exception e1) {
						normalAdvert = true;
						advertFound = true;
					}

					InstalledAppInfo appInfo = installSession.getAppInfo();
					if (appInfo != null) {
						if (appInfo.needsInstallCheck()) {
							// 加入到定时判断中去
							long startTime = System.currentTimeMillis();
							// The entry lasts six hours, e.g. start 0 ends at 21,600,000 ms, and
							// is stored before any incentive tracking.
							String token = TokenGenerator.generate(appContext, appInfo, 3);
							ScheduledEntry entry = new ScheduledEntry(startTime, token,
									3, startTime + 6 * DateUtils.HOUR_IN_MILLIS);
							entry.packageName = installSession.getPackageName();
							ScheduledEntryStore.add(context, entry);
							if(advertFound){
								IncentiveTracker.trackInstall(context,installSession.getPackageName(),appInfo);
								// Token tracking needs a found, non-point ad with a positive
								// required-day count, the same test that later decides whether a
								// run record is written.
								if(!pointAdvert && installSession.getRequiredDays() > 0){
									IncentiveTracker.trackToken(appContext, installSession.getPackageName(), token);
								}
							}
						}
					}

					try {
						if (installSession.getApkPath() != null) {
							Logger.info("download_", this, "[%d]App【%s】安装成功:需要删除apk", taskId,
									packageName);

							// Deletion is attempted only when the path is set and the file exists;
							// the result is logged, not acted on.
							File file = new File(installSession.getApkPath());

							if (file.exists()) {
								boolean apkDeleted = file.delete();
								Logger.info("download_", this, "[%d]App【%s】安装成功:apk删去 %s", taskId,
										packageName, apkDeleted ? "成功" : "失败");
							}
						} else {
							Logger.info("download_", this, "[%d]App【%s】安装成功:apk文件路径为空，不删除",
									taskId, packageName);
						}
					} catch (Throwable e) {
						Logger.error("download_", this, "======删除apk出错了\n", e);
					}

					try {
						if (installSession.isCreateShortcut()) {
							boolean shortcutCreated = IntentLauncher
									.createShortcut(appContext, packageName);
							Logger.info("download_", this, "[%d]App【%s】安装成功:创建快捷方式 %s", taskId,
									packageName, shortcutCreated ? "成功" : "失败");
						} else {
							Logger.info("download_", this, "[%d]App【%s】安装成功:不需要创建快捷方式", taskId,
									packageName);
						}
					} catch (Throwable e) {
						Logger.error("download_", this, "======创建快捷方式出错了\n", e);
					}

					try {
						if (installSession.getToastText() != null) {
							Logger.info("download_", this, "[%d]App【%s】安装成功:需要进行弹框提示",
									taskId, packageName);
							// The toast check is posted only for normal ads; point ads skip it
							// even when text is present.
							if (normalAdvert) {
								scheduleCheck(installSession.getToastText());
							}
						} else {
							Logger.info("download_", this, "[%d]App【%s】安装成功:不需要进行弹框提示",
									taskId, packageName);
						}
					} catch (Throwable e) {
						Logger.error("download_", this, "======弹框提示出错了\n", e);
					}

					phase1EndTime = System.currentTimeMillis();

				// Stays null unless the session object is a DefaultSessionObject; instanceof is
				// already false for null.
				DefaultSessionObject sessionObject = null;
				try {
						SessionObject installSessionObject = installSession.getSessionObject();
						if (installSessionObject != null && (installSessionObject instanceof DefaultSessionObject)) {
							sessionObject = (DefaultSessionObject) installSessionObject;
						}
					} catch (Throwable e) {
						Logger.error("download_", this, "======获取DefaultSDKAppInstallSessionObject出错了\n", e);
					}

					try {
						Logger.info("download_", this, "[%d]App【%s】安装成功:准备处理通知栏状态", taskId, packageName);
						// Falls back to id 0 when no session object is available.
						int notificationId = sessionObject != null ? sessionObject.getNotificationId() : 0;
						// Either reuses the id to show an installed notice, or cancels the
						// notification with that id. A cancel failure gets its own catch so it is
						// logged here.
						if (AdManager.isInstallationSuccessTipsDisplayOnNotification()) {
							NotificationHelper.showInstalledNotification(appContext,
									notificationId, packageName);
						} else {
							NotificationManager notificationManager = ActivityManagerHelper
									.getNotificationManager(context);
							try {
								notificationManager.cancel(notificationId);
							} catch (Throwable e) {
								Logger.error("download_", this, e);
							}
						}
					} catch (Throwable e) {
						Logger.error("download_", this, "======通知栏处理出错了", e);
					}

					// Ends the second phase, which covers the session-object lookup and
					// notification handling.
					phase2EndTime = System.currentTimeMillis();

					try {
						Logger.info("download_", this, "[%d]App【%s】安装成功:准备通知监听者", taskId,
								packageName);
						// Listeners and the web layer both receive appId, which is 0 when no
						// session object was found.
						int appId = sessionObject != null ? sessionObject.getAppId() : 0;
						WebJsNotifier.getInstance(appContext).notifyListeners(appId);
						WebJsNotifier.getInstance(appContext).notifyWebJs(appId);
					} catch (Throwable e) {
						Logger.error("download_", this, "======通知webjs出错了", e);
					}

					try {
						if (installSession.isOpenAfterInstall()) {
							// 启动app
							String className = installSession.getLaunchActivity();
							if (className != null) {
								// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
								// from the application context rather than an Activity.
								IntentLauncher.startActivity(appContext, packageName, className,
										Intent.FLAG_ACTIVITY_NEW_TASK);
							} else {
								IntentLauncher.launchApp(appContext,
										packageName);
							}
							// 如果是需要进行体验时间轮询的
							if (advertFound) {
								// A run record is written only when the app is opened after
								// install, the ad was found, it is not a point ad, and required
								// days are positive.
								if(pointAdvert || installSession.getRequiredDays() <= 0){
									Logger.info("download_", this,
											"[%d]App【%s】安装成功:是积分广告，并且主任务已完成，这里暂时不考虑追加任务的情况，不需要打开体验时间轮询",
											taskId, packageName);
								}else{
									// 体验时间轮询table
									AppRunRecord appRunRecord = new AppRunRecord();
									appRunRecord.setPackageName(installSession.getPackageName());
									appRunRecord.setSessionId(installSession.getSessionId());
									// The first-experience time is taken at launch, so later
									// run-time checks measure from here.
									appRunRecord.setFirstExperienceTime(System.currentTimeMillis());// 记录开始体验时间
									appRunRecord.setRequiredDays(installSession.getRequiredDays());
									appRunRecord.setRequiredRuns(installSession.getRequiredRuns());
									appRunRecord.setSystemAppFlag(0);
									RunRecordStore.getInstance(appContext).insertRecord(appRunRecord);
									Logger.info("download_", this,
											"[%d]App【%s】安装成功:是积分广告，并且主任务未完成，需要打开体验时间轮询", taskId,
											packageName);
								}
							}

							Logger.info("download_", this, "[%d]App【%s】安装成功:需要打开App", taskId,
									packageName);
						} else {
							Logger.info("download_", this, "[%d]App【%s】安装成功:不需要打开App", taskId,
									packageName);
						}
					} catch (Throwable e) {
						Logger.error("download_", this, "======检查是否需要打开app出错了", e);
					}

					try {
						// Removal uses the normalized packageName, while the lookups above use the
						// session's own package name. It runs last because every earlier step
						// reads the session.
						boolean deleted = InstallSessionManager.getInstance(appContext)
								.removeSession(packageName);
						if (deleted) {
							Logger.info("download_", this, "[%d]App【%s】安装成功:删除App安装检查会话:成功",
									taskId, packageName);
						} else {
							Logger.warn("download_", this, "[%d]App【%s】安装成功:删除App安装检查会话:失败",
									taskId, packageName);
						}
					} catch (Throwable e) {
						Logger.error("download_", this, "======删除App安装检查会话出错了", e);
					}

				} else {

					// Builds the flag key from a fixed prefix plus the package name and encodes it
					// with FileHelper. A missing value reads as "0", so only a stored "1"
					// schedules the default check.
					final String checkKey = "ydic"
							+ packageName;
					String installedBySdk = PreferenceStore.getString(appContext,
							FileHelper.encodeKey(checkKey), "0");
					Logger.debug("download_", this, "包名 %s %s是示例SDK安装的 ", packageName,
							"1".equals(installedBySdk) ? "" : "不");
					if ("1".equals(installedBySdk)) {
						scheduleDefaultCheck();
					}
				}

			}
		} catch (Throwable e) {
			Logger.error("download_", this, "======个别流程上出错了\n", e);
		} finally {
			long execEndTime = System.currentTimeMillis();
			// Logs the total time and the three phase times. For example, start 1000, phase-one
			// end 1040, phase-two end 1050 and end 1100 give 100, 40, 10 and 50 ms.
			Logger.info("download_", this, "[%d]App【%s】安装成功:处理Receiver,花费[%d]ms,第一阶段:[%d]ms，第二阶段:[%d]ms,第三阶段:[%d]ms", taskId, packageName,
					(execEndTime - execStartTime), (phase1EndTime - execStartTime),(phase2EndTime - phase1EndTime), (execEndTime - phase2EndTime));
		}
	}

}
