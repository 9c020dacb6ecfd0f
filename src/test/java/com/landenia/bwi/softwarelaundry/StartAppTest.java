/*
 * Asks the package manager which activity answers a launcher intent for this package and checks
 * that it is HomeActivity. It then builds that class and requires the cashier button to exist. A
 * depth-first walk of the window's view tree collects the visible texts and prints them, so a test
 * run shows what the start screen displays.
 */
package com.landenia.bwi.softwarelaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does: the manifest's launcher activity, then prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void launcherActivityStartsAndShowsTheHomeMenu() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        assertEquals(HomeActivity.class.getName(), launcher.activityInfo.name);

        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(cls, main).setup().get();
        assertNotNull(home.findViewById(R.id.btnKasir));
        StringBuilder shown = new StringBuilder();
        collectTexts(home.getWindow().getDecorView(), shown);
        System.out.println("Started " + cls.getSimpleName() + ", showing:" + shown);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // isShown skips text views that are hidden or sit under a hidden parent, so only text a
        // user could see is printed.
        if (view instanceof TextView && view.isShown()) out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
