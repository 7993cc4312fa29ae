/*
 * Keeps a stack of activities, pushed as they open and removed as they close. Removal finds the
 * activity wherever it sits, not only at the top.
 */
package com.obrivo.framework.app;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities.
 */
public class ActivityManager {

	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityManager initActivityManager() {
		return new ActivityManager();
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/** An activity this manager never saw is ignored. */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
