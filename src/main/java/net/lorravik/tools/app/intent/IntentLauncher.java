package net.lorravik.tools.app.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import net.lorravik.tools.core.util.log.Logger;

/**
 * 应用程序Intent方式启动工具
 * 所有以 FromUri 结尾的方法都通过 Intent URI 构建Intent
 */
public class IntentLauncher {

	/**
	 * 获取启动指定包名应用程序的Intent(已添加 FLAG_ACTIVITY_NEW_TASK)
	 * 
	 * @param context
	 * @param packageName 需要启动的app包名
	 * @return 启动Intent，获取失败时返回null
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		try {
			// 获取 launcher Intent
			final PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					// Added so the returned intent can be started from a non-Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					return intent;
				}
			} 
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		// Null when the package has no launcher activity, is not installed, or the lookup threw.
		return null;
	}

	/**
	 * 启动指定Intent Uri的Activity <br>
	 * 
	 * @param context
	 * @param uri Intent Uri <br>
	 *        例如：
	 *        <code>intent://subject/view#Intent;scheme=app;package=your.app.packagename;end</code>
	 * @param flags Parse Intent Uri 标记
	 *        <p>
	 *        Intent.URI_INTENT_SCHEME <br>
	 *        Intent.URI_ANDROID_APP_SCHEME <br>
	 * @return true 启动成功<br>
	 *         false 启动失败
	 */
	public static boolean startActivityFromUri(Context context, String uri,
			int flags) {
		try {
			// A malformed uri makes parseUri throw URISyntaxException, which is caught below and
			// gives false.
			final Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			List<ResolveInfo> activities = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			// An empty list falls through to return false, the same as a null list.
			if (activities == null) {
				return false;
			}
			// Only start when at least one activity resolves the intent; startActivity with no
			// match throws ActivityNotFoundException.
			if (activities.size() > 0) {
				// NEW_TASK lets this start from a non-Activity context, such as an application or
				// service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 启动指定Intent Uri的Activity Chooser <br>
	 * 
	 * @param context
	 * @param uri Intent Uri <br>
	 *        例如：
	 *        <code>intent://subject/view#Intent;scheme=app;package=your.app.packagename;end</code>
	 * @param flags Parse Intent Uri 标记
	 *        <p>
	 *        Intent.URI_INTENT_SCHEME <br>
	 *        Intent.URI_ANDROID_APP_SCHEME <br>
	 * @param title Activity Chooser Title
	 * @return true 启动成功<br>
	 *         false 启动失败
	 */
	public static boolean startChooserFromUri(Context context, String uri,
			int flags,String title) {
		try {
			final Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			// Set on the target so the activity picked in the chooser also starts in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// 构建Activity Chooser 对话框
			final Intent chooserIntent = Intent.createChooser(intent, title);
			// The chooser is itself an activity started from this context, so it needs the flag as
			// well.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooserIntent);
			return true;
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 启动指定包名的应用 <br>
	 * 
	 * @param context
	 * @param packageName 需要启动的应用包名
	 * @return true 启动成功<br>
	 *         false 启动失败
	 */
	public static boolean launchApp(Context context, String packageName) {
		try {
			// 获取launcher Intent
			final PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}
			}
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 启动指定Intent Uri的Service <br>
	 * 
	 * @param context
	 * @param uri Intent Uri <br>
	 *        例如：
	 *        <code>intent://subject/view#Intent;scheme=app;package=your.app.packagename;end</code>
	 * @param flags Parse Intent Uri 标记
	 *        <p>
	 *        Intent.URI_INTENT_SCHEME <br>
	 *        Intent.URI_ANDROID_APP_SCHEME <br>
	 * @return true 启动成功<br>
	 *         false 启动失败
	 */
	public static boolean startServiceFromUri(Context context, String uri,
			int flags) {
		try {
			final Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			// True only means no exception was thrown; the ComponentName returned by startService
			// is not checked.
			context.startService(intent);
			return true;
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 发送指定Intent Uri的Broadcast <br>
	 * 
	 * @param context
	 * @param uri Intent Uri <br>
	 *        例如：
	 *        <code>intent://subject/view#Intent;scheme=app;package=your.app.packagename;end</code>
	 * @param flags Parse Intent Uri 标记
	 *        <p>
	 *        Intent.URI_INTENT_SCHEME <br>
	 *        Intent.URI_ANDROID_APP_SCHEME <br>
	 * @param receiverPermission 接收Broadcast的权限，为null时不限制
	 * @return true 发送成功<br>
	 *         false 发送失败
	 */
	public static boolean sendBroadcastFromUri(Context context, String uri,
			int flags, String receiverPermission) {
		try {
			final Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}

			// A null permission uses the overload with no receiver restriction.
			if (receiverPermission != null) {
				context.sendBroadcast(intent, receiverPermission);
				return true;
			} else {
				context.sendBroadcast(intent);
				return true;
			}
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 创建快捷方式
	 * 
	 * @param context
	 * @param packageName -- 需要创建快捷方式的程序的包名
	 * @return true 已发送 com.android.launcher.action.INSTALL_SHORTCUT 广播,false 创建失败
	 */
	public static boolean createShortcut(Context context, String packageName) {
		// Checked outside the try, so a null context returns false without logging.
		if (context == null) {
			return false;
		}
		try {
			boolean hasShortcutPermission = PermissionChecker.hasShortcutPermission(context);
			// Without the permission nothing is sent.
			if (!hasShortcutPermission) {
				Logger.logMessage("util_", IntentLauncher.class, "不具有创建快捷方式的权限");
				return false;
			}
			final AppLaunchInfo info = AppLaunchInfoProvider.getLaunchInfo(context, packageName);
			if (info == null) {
				Logger.logMessage("util_", IntentLauncher.class, "获取Model_App_Launch_Info失败");
				return false;
			}
			final String name = info.getName();
			final int iconResId = info.getIconResId();
			final String targetActivityName = info.getActivityName();
			// 创建Intent
			final Intent sender = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			sender.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			// Asks the launcher not to add a second shortcut with the same name.
			sender.putExtra("duplicate", false);
			final ComponentName comp = new ComponentName(packageName,
					targetActivityName);
			sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT, (new Intent(
					Intent.ACTION_MAIN).setComponent(comp)));
			// 快捷方式的图标
			Context baseContext = null;
			// The icon resource id belongs to the target package, so it must be resolved against
			// that package's own context.
			if (context.getPackageName().equals(packageName)) {
				baseContext = context;
			} else {
				// 获取packageName对应的 context
				try {
					// If no context can be made for the package, the failure is logged and the
					// shortcut is still sent, just without an icon.
					baseContext = context.createPackageContext(packageName,
							Context.CONTEXT_INCLUDE_CODE
									| Context.CONTEXT_IGNORE_SECURITY);
				} catch (Throwable e) {
					Logger.logException("util_", IntentLauncher.class, e);
					baseContext = null;
				}
			}
			if (baseContext != null) {
				// 从 baseContext 中获取图标
				sender.putExtra(
						Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(baseContext,
								iconResId));
			}
			// 发送广播
			context.sendBroadcast(sender);
			// True only means the broadcast was sent; whether the launcher adds the shortcut is
			// not known here.
			return true;
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 停止指定Intent Uri的服务 <br>
	 * 
	 * @param context
	 * @param uri Intent Uri <br>
	 *        例如：
	 *        <code>intent://subject/view#Intent;scheme=app;package=your.app.packagename;end</code>
	 * @param flags Parse Intent Uri 标记
	 *        <p>
	 *        Intent.URI_INTENT_SCHEME <br>
	 *        Intent.URI_ANDROID_APP_SCHEME <br>
	 * @return true 停止成功<br>
	 *         false 停止失败
	 */
	public static boolean stopServiceFromUri(Context context, String uri,
			int flags) {
		try {
			final Intent intent = Intent.parseUri(uri, flags);
			if (intent == null) {
				return false;
			}
			// Passes on stopService's result, so false also when no matching service was running.
			return context.stopService(intent);
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 启动指定包名的应用<br>
	 * 
	 * @param context
	 * @param packageName 需要启动的应用包名
	 * @param flags 额外添加到启动Intent的标记
	 * 
	 *        <p>
	 *        Intent.FLAG_ACTIVITY_FORWARD_RESULT <br>
	 *        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY <br>
	 *        Intent.FLAG_ACTIVITY_SINGLE_TOP <br>
	 *        Intent.FLAG_ACTIVITY_CLEAR_TOP <br>
	 *        ... <br>
	 *        更多类型 请参考Intent中int型参数的常量
	 * @return true 启动成功<br>
	 *         false 启动失败
	 */
	public static boolean launchAppWithFlags(Context context, String packageName, int flags) {
		try {
			// 获取launcher Intent
			final PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					// Caller flags go first, and NEW_TASK is always added on top, so callers
					// cannot leave it out.
					intent.addFlags(flags);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}
			}
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}

	/**
	 * 启动指定包名中的指定Activity<br>
	 * 
	 * @param context
	 * @param packageName Activity所在应用的包名
	 * @param className Activity全类名
	 * @param flags 添加到Intent的标记
	 * @return true 启动成功<br>
	 *         false 启动失败
	 */
	public static boolean startActivity(Context context, String packageName, String className, int flags) {
		try {
			final Intent intent = new Intent().setClassName(packageName, className);
			intent.addFlags(flags);
			// Only start what resolves, as startActivityFromUri does.
			if (context.getPackageManager().resolveActivity(intent, 0) == null) {
				return false;
			}
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			Logger.logException("util_", IntentLauncher.class, e);
		}
		return false;
	}
}
