/*
 * Builds ACTION_VIEW Intents for a URI and opens the wireless settings screen. buildViewIntent
 * picks among three cases: an explicit component when a package and class are given and the
 * package is installed, the package's launch Intent turned into a VIEW when only a package is
 * given, and a plain VIEW Intent in every other case. Every branch that fails leaves the Intent
 * null, which drops through to the default. FLAG_ACTIVITY_NEW_TASK is added at the end, so callers
 * can start the result from a non-Activity context.
 */
package net.lorravik.tools.app.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import net.lorravik.tools.core.util.log.Logger;

/**
 * 构建VIEW动作的Intent<br>
 */
public class ViewIntentBuilder {
	
	/**
	 * 构建VIEW动作的Intent<br>
	 * <p>
	 * 若 packageName和targetClassName都不为null，且该包已安装 <br>
	 * 
	 * <pre>
	 * Intent intent = new Intent();
	 * intent.setAction(Intent.ACTION_VIEW);
	 * intent.setClassName(packageName, targetClassName);
	 * intent.addCategory(Intent.CATEGORY_DEFAULT);
	 * intent.setData(Uri.parse(uri));
	 * </pre>
	 * <p>
	 * 若 packageName不为null而targetClassName为null，则使用该包的启动Intent并设置为VIEW动作<br>
	 * <p>
	 * 其余情况使用默认VIEW的Intent：new Intent(Intent.ACTION_VIEW, Uri.parse(uri))<br>
	 * 返回的Intent都会添加 FLAG_ACTIVITY_NEW_TASK
	 * 
	 * @param context
	 * @param packageName 处理VIEW的应用包名,若为null，则使用默认VIEW的Intent
	 * @param targetClassName 应用中处理Intent.ACTION_VIEW的Activity全类名,
	 *        若为null，则使用应用的启动Intent
	 * @param uri
	 * @return 构建的Intent，失败时可能为null
	 */
	public static Intent buildViewIntent(Context context,String packageName,String targetClassName,String uri) {
		Intent intent = null;
		if (packageName != null) {
			// 尝试使用特定Intent
			if (targetClassName != null) {
				try {
					PackageManager pm = context.getPackageManager();
					// getPackageInfo throws NameNotFoundException for a package that is not
					// installed, so the catch leaves intent null and the default VIEW Intent is
					// used.
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					if (packageInfo != null) {
						intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName(packageName, targetClassName);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse(uri));
					}
				} catch (Throwable e) {
					Logger.logException("util_", ViewIntentBuilder.class, e);
				}
			}else {
				// 尝试使用包名的跳转Intent 获取 launcher Intent
				try {
					// A package without a launcher activity gives null here, so the next call
					// throws, intent stays null, and the default below takes over.
					intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse(uri));
				} catch (Throwable e) {
					Logger.logException("util_", ViewIntentBuilder.class, e);
				}
			}
		}
		// 使用默认的Intent
		try {
			// For example, packageName null skips both branches above and reaches this line with
			// intent null. The result is new Intent(ACTION_VIEW, Uri.parse(uri)).
			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Throwable e) {
			Logger.logException("util_", ViewIntentBuilder.class, e);
		}
		return intent;
	}

	/**
	 * 打开无线与网络设置窗口<br>
	 * @param context
	 */
	public static void openWirelessSettings(Context context) {
        try {
            // NEW_TASK lets this start from an application or service Context, not only an
            // Activity. Any failure, such as no activity handling the action, is only logged.
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            Logger.logException("util_", ViewIntentBuilder.class, e);
        }

    }
}
