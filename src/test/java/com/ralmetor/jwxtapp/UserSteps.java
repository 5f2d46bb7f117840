/*
 * Static helpers that let Robolectric tests act like a user: launch the app, type, click, press
 * dialog buttons, turn pickers and read toasts. After each action that changes screen, next()
 * builds the activity the previous one asked to start. Clicks and dialog buttons run the main
 * looper afterwards, so posted work is done before the next check.
 */
package com.ralmetor.jwxtapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmetor.jwxtapp.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 测试里像用户一样操作界面的几个步骤 */
public abstract class UserSteps {
	/** 从启动器打开应用 */
	public static Activity launch() {
		// The launcher intent is used so the test starts MainActivity the way the home screen
		// would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralmetor.jwxtapp");
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** 已配置账号时从启动器打开应用 */
	public static Activity launchWithAccount(String stuNumber, String passWd) {
		// Writes the same preferences file and keys that MainActivity reads, using commit() so the
		// values are stored before launch().
		RuntimeEnvironment.getApplication().getSharedPreferences("ralmetor.jwxtapp", Context.MODE_PRIVATE).edit()
				.putString("STUNUMBER", stuNumber).putString("PASSWD", passWd).commit();
		return launch();
	}

	/** 打开上一个界面启动的界面 */
	public static Activity next(Activity from) {
		// Consumes the next intent the activity started, then builds and sets up that activity
		// with it. If nothing was started the intent is null, and the getComponent() call throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 课程表上某天那一列的第一个课程块 */
	public static TextView block(Activity main, int dayColumn) {
		return (TextView) ((ViewGroup) main.findViewById(dayColumn)).getChildAt(0);
	}

	public static int blocks(Activity main, int dayColumn) {
		return ((ViewGroup) main.findViewById(dayColumn)).getChildCount();
	}

	public static int rows(Activity activity) {
		// Counts every course_info row through a fresh MyDBHelper, so it sees whatever any screen
		// wrote.
		Cursor cursor = new MyDBHelper(activity).getReadableDatabase()
				.rawQuery("SELECT * FROM course_info", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static AlertDialog dialog() {
		// Returns the most recently shown dialog, cast to AlertDialog, so it is only right while
		// the expected dialog is the latest one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** 在对话框的滚动选择器上选第 index 项 */
	public static void pick(int id, int index) {
		((PickerView) dialog().findViewById(id)).setValue(index);
	}

	public static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 等后台线程的消息到了主线程、条件成立为止 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 tries, 20 ms apart (about 10 seconds), running the main looper each time so
		// that results posted from background threads are delivered.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// The condition is checked once more after the loop, so success on the last try is not
		// reported as a timeout.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("等待超时");
		}
	}

	public static void idle() {
		// Runs the tasks queued on the main looper, including click handlers and messages posted
		// from other threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在添加课程界面选好节数和周数并完成，返回完成后打开的界面 */
	public static Activity addCourse(Activity main, String name, String teacher, String address,
			int day, int startSection, int endSection, int startWeek, int endWeek) {
		click(main, R.id.show_course_btn_add);
		Activity add = next(main);
		type(add, R.id.add_course_edit_courseName, name);
		type(add, R.id.add_course_edit_teacher, teacher);
		type(add, R.id.add_course_edit_courseAddress, address);
		click(add, R.id.add_course_tv_section);
		// Pickers are zero-based, so each day, section and week number is reduced by one: day 3
		// picks index 2, Wednesday.
		pick(R.id.pv_dayOfWeek, day - 1);
		pick(R.id.pv_startSection, startSection - 1);
		pick(R.id.pv_endSection, endSection - 1);
		ok();
		click(add, R.id.add_course_tv_weekNum);
		pick(R.id.pv_startWeekNum, startWeek - 1);
		pick(R.id.pv_endWeekNum, endWeek - 1);
		ok();
		// Returns the screen that finishing opens, a new MainActivity after a successful save.
		click(add, R.id.add_course_btn_finish);
		return next(add);
	}
}
