/*
 * Checks that the package's launcher intent opens MainActivity, and that with no saved account
 * MainActivity starts LoginActivity with TYPE "one".
 */
package com.ralmetor.jwxtapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralmetor.jwxtapp.activity.LoginActivity;
import com.ralmetor.jwxtapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 启动器打开主界面，没有配置账号时先去配置账号 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensLoginFirstWhenNoAccountIsSaved() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralmetor.jwxtapp");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() drives the activity through creation and resume. MainActivity finishes before
		// setting any layout, so the login intent is read from the shadow rather than from the
		// screen.
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("one", next.getStringExtra("TYPE"));
	}
}
