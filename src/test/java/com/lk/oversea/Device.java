package com.lk.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lk.oversea.db.DBManager;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKUtils;
import com.taltevel.helper.test.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lkserver.LKServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone as the tests and the start command drive it: starts the activities that the app asks
 * for, lets the SDK's worker threads and the main looper finish, and finds, clicks and shows the
 * views of the top window. As a test rule it starts each test on a new phone with the server up.
 */
public class Device extends ExternalResource {

	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	/** The LK server replacement, up from before a test until after it. */
	public LKServer server;

	/** A new phone, with the server up. */
	@Override
	protected void before() throws Exception {
		reset();
		server = startServer();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** A new phone, or the game started again: the SDK's singletons of before are dropped. */
	public void reset() throws Exception {
		activities.clear();
		DBManager.getInstance().closeDb();
		Path classes = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = classes.relativize(file).toString();
				if (!name.endsWith(".class") || name.contains("$") || name.contains("R.class")) {
					continue;
				}
				Class<?> cls = Class.forName(name.replace(".class", "").replace('/', '.'));
				for (Field field : cls.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
		LKApplicationInfo.login_type = 0;
		LKApplicationInfo.userName = LKApplicationInfo.password = null;
		LKApplicationInfo.loginListener = null;
		LKApplicationInfo.lkBindListener = null;
	}

	/**
	 * The LK server replacement on 127.0.0.1, at the port of property.cfg's server_url, with the app key
	 * that the game entry (PlatformState) uses.
	 */
	private static LKServer startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LKServer server = new LKServer("fasfafafasf", LKUtils.getPropertiesParameter(app, "PRE_PAY_KEY"));
		server.start(new URL(LKUtils.getPropertiesParameter(app, "server_url")).getPort());
		return server;
	}

	/** The game's main activity as the launcher's splash starts it. */
	public MainActivity startGame() throws Exception {
		return (MainActivity) launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
	}

	/** The text of the newest toast. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts an activity as Android would, then follows what it starts. */
	public Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		settle();
		return controller.get();
	}

	/** The newest activity that is still running. */
	public Activity activity() {
		return activities.get(activities.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T activity(Class<T> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (cls.isInstance(activities.get(i).get())) {
				return (T) activities.get(i).get();
			}
		}
		return null;
	}

	private static boolean workersBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			boolean worker = name.startsWith("LK_Platform-") || name.startsWith("Thread-");
			if (worker && t.isAlive() && t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING) {
				return true;
			}
		}
		return false;
	}

	/** Lets worker threads and the main looper (3 s of its clock at least) finish; starts what was asked for. */
	public void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 30 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activities.add(Robolectric.buildActivity(cls, next).setup());
				quiet = 0;
				continue;
			}
			for (int i = activities.size() - 1; i >= 0; i--) {
				if (activities.get(i).get().isFinishing()) {
					activities.remove(i).pause().stop().destroy();
				}
			}
			if (workersBusy()) {
				quiet = 0;
				Thread.sleep(10);
			} else {
				quiet++;
			}
		}
	}

	/** Root views of every window, bottom first. */
	@SuppressWarnings("unchecked")
	public static List<View> windows() throws Exception {
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> list = new ArrayList<>();
		for (View v : (List<View>) views.get(instance)) {
			if (v.isShown()) {
				list.add(v);
			}
		}
		// an activity's own window lies under the dialogs that it showed before it became visible
		for (View v : new ArrayList<>(list)) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			for (int i = 0; lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && i < list.indexOf(v); i++) {
				if (((WindowManager.LayoutParams) list.get(i).getLayoutParams()).token == lp.token) {
					list.remove(v);
					list.add(i, v);
				}
			}
		}
		return list;
	}

	public static View top() throws Exception {
		List<View> list = windows();
		return list.get(list.size() - 1);
	}

	static String nameOf(View v) {
		if (v.getTag() instanceof String) {
			return (String) v.getTag();
		}
		if (v.getId() != View.NO_ID && v.getId() > 0) {
			try {
				return v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	private static View find(View v, String name) {
		if (!v.isShown()) {
			return null;
		}
		if (name.equals(nameOf(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A shown view whose tag or id name is NAME, in the top window first. */
	public View find(String name) throws Exception {
		List<View> list = windows();
		for (int i = list.size() - 1; i >= 0; i--) {
			View found = find(list.get(i), name);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no view " + name + " on screen:\n" + dump());
	}

	public void click(String name) throws Exception {
		View v = find(name);
		if (shadowOf(v).getOnTouchListener() != null) {
			// a view that reads its taps from touches (the floating icon): finger down and up at its centre
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			touch(v, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
			touch(v, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		} else {
			v.performClick();
		}
		settle();
	}

	/** One touch event at screen point x, y, handed to the view. */
	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	public void type(String name, String text) throws Exception {
		((TextView) find(name)).setText(text);
		settle();
	}

	public void back() throws Exception {
		View root = top();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The top window's named or written views: tag or id, text, enabled. */
	public String dump() throws Exception {
		StringBuilder sb = new StringBuilder();
		dump(top(), "", sb);
		return sb.toString();
	}

	private static void dump(View v, String indent, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		String name = nameOf(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		if (name != null || (text != null && text.length() > 0)) {
			sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(name == null ? "-" : name);
			if (text != null) {
				sb.append(" \"").append(text).append('"');
			}
			sb.append(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " (checked)" : "");
			sb.append(v.isEnabled() ? "" : " (disabled)").append('\n');
			indent += "  ";
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent, sb);
			}
		}
	}

	/** Draws every window, bottom first, into one PNG as a person would see the screen. */
	public void screenshot(File file) throws Exception {
		View bottom = windows().get(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bottom.getWidth()), Math.max(1, bottom.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View v : windows()) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			v.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
