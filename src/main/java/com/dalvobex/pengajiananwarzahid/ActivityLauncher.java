package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Launches activities by intent or by class name relative to the application package.
 */
public final class ActivityLauncher {
    /**
     * ActivityHelper.prepare runs before the starter is built, in the same order as in
     * startNamedActivity.
     */
    public static void startActivity(final Activity parent, Intent activityIntent) {
        ActivityHelper.prepare();
        ActivityStarter op = new ActivityStarter(parent, activityIntent);
        ActivityHelper.launch(parent, op);
    }

    public static void startNamedActivity(final Activity parent, final String activityName, final String label) {
        // The name is resolved relative to the application package. For example, "Foo" becomes
        // "<package>.Foo".
        final String activityClass = parent.getPackageName() + '.' + activityName;
        Class<?> activity = null;
        try {
            activity = Class.forName(activityClass);
            if (Activity.class.isAssignableFrom(activity)) {
                // start this activity on top of a cleared task stack
                Intent intent = new Intent(parent, activity);
                // CLEAR_TOP brings an existing instance forward and drops the activities above it,
                // so repeated launches do not stack copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityHelper.prepare();
                ActivityStarter op = new ActivityStarter(parent, intent);
                ActivityHelper.launch(parent, op);
            } else {
                // other classes are run through their "runIntent" methods
                Object target = activity.newInstance();
                Method[] methods = activity.getDeclaredMethods();
                for (Method m : methods) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            // Every declared method named runIntent is called with the parent
                            // activity; one that throws does not stop the others.
                            m.invoke(target, parent);
                        } catch (InvocationTargetException e) {
                            continue;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e1) {
            // An unknown class name is ignored.
        } catch (InstantiationException e) {
            // ignored
        } catch (IllegalAccessException e) {
            // ignored
        }
    }
}
