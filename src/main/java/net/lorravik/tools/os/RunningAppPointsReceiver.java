/*
 * Responds to notification clicks. When the user opens the points view, it shows a toast, then
 * scans the running tasks for one whose top activity belongs to this app's package. If one is
 * found, it brings the offers list screen to the front through OffersManager; otherwise it only
 * logs. Any failure during the scan or the launch is caught and logged.
 */
package net.lorravik.tools.os;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.List;

import net.lorravik.tools.core.util.log.Logger;
import net.lorravik.tools.app.intent.ActivityManagerHelper;

public class RunningAppPointsReceiver extends PointsReceiver {

	@Override
	protected void onViewPoints(Context context) {
		Toast.makeText(context, "点击了通知栏了onViewPoints", Toast.LENGTH_LONG).show();
		
		
		// 为了验证我们点击的时候点击的是否是原来我们自已的应用程序
		try {
			boolean isRunning = false;
			// 检查本应用的任务是否还在运行
			ActivityManager manager = ActivityManagerHelper.getActivityManager(context);
			// Integer.MAX_VALUE asks for as many tasks as the system is willing to report.
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
			Logger.warn("of_test_", this, "<<<<<<<<<>>>>>>>>>\n当前正在运行的任务有 %d 个", tasks.size());
	        for (int i = 0; i < tasks.size(); i++) {
	        	Logger.debug("of_test_", this, "第[%d]个>>>>>>", i+1);
	            ActivityManager.RunningTaskInfo task = tasks.get(i);
	            ComponentName baseActivity = task.baseActivity;
	            ComponentName topActivity = task.topActivity;
	            // Only the top activity's package is compared. A task this app started, but which
	            // now shows another app's activity on top, does not count as running.
	            if(topActivity.getPackageName().equals(context.getPackageName())) {
	            	Logger.verbose("of_test_", this, "*****应用入口Activity:%s", baseActivity.getClassName());
	            	Logger.verbose("of_test_", this, "*****栈中顶端Activity:%s", topActivity.getClassName());
	            	Logger.verbose("of_test_", this, "*****栈中activity数量:%d", task.numActivities);
	            	Logger.verbose("of_test_", this, "*****栈中运行的activity数量:%d", task.numRunning);
	    			Logger.info("of_test_", this, "*****匹配");
	            	
	            	isRunning = true;
	            	// The scan stops at the first matching task, so later matches are never
	            	// logged.
	            	break;
	            } else {
	            	Logger.info("of_test_", this, "*****不匹配");
	            }
				
			}
			
			
	        if(isRunning) {
	            // 我们自已应用还在运行，准备回到积分墙列表界面
	            Logger.info("of_test_", this, "!!!!!!媒介的应用还在运行中，准备回到媒介的积分墙列表界面");
	            // NEW_TASK is needed because the context here is not an Activity. REORDER_TO_FRONT
	            // moves an existing offers screen forward instead of stacking a new copy.
	            context.startActivity(OffersManager.getInstance(context).getOffersIntent(
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, 0));
	        } else {
	            // 我们自已应用已经停止运行了，这里不做处理
	        	Logger.info("of_test_", this, "!!!!!!媒介的应用已经停止运行了，不做任何处理");
	        }
		} catch (Throwable e) {
			// Catching Throwable keeps errors such as a SecurityException from getRunningTasks
			// from crashing the receiver.
			Logger.error("of_test_", this, e);
		}
	}
	
	@Override
	protected void onEarnPoints(Context context, EarnPointsOrderList orderList) {
		
	}
}
