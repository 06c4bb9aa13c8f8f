package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * Does the Android host's part that Robolectric leaves to a run: runs the main looper while
 * background threads work, launches started activities, finds an ad's WebView.
 */
public final class Host {
	private Host() {
	}

	/** Runs the main looper until the value is neither null nor false, for at most 10 s. */
	public static <T> T await(Supplier<T> value) throws InterruptedException {
		T result = null;
		// 500 rounds, each advancing the looper clock 20 ms and then sleeping 20 ms, give
		// background threads about 10 s.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			result = value.get();
			// False counts as not ready, so boolean suppliers can be awaited; on timeout the last
			// null or false is returned for the caller to check.
			if (result != null && !Boolean.FALSE.equals(result)) {
				break;
			}
			Thread.sleep(20);
		}
		return result;
	}

	/** Launches the next activity the app started, as Android would, and waits for its ad page. */
	public static ActivityController<? extends Activity> launchStarted() throws InterruptedException {
		// Robolectric only records startActivity, so the intent is taken from its queue and the
		// activity is built by hand.
		Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return launch(intent);
	}

	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch(Intent intent) throws InterruptedException {
		try {
			// Needs an intent with an explicit component; one without a component throws here.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			// The page counts as loaded once it has a URL or data; the wait's result is not
			// checked, so the controller is returned even after a timeout.
			await(() -> {
				WebView page = webView(controller.get().getWindow().getDecorView());
				return page != null && (shadowOf(page).getLastLoadedUrl() != null
						|| shadowOf(page).getLastLoadDataWithBaseURL() != null);
			});
			return controller;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first WebView in the tree, or null. */
	public static WebView webView(View root) {
		return find(root, WebView.class);
	}

	/** The first view of the type in the tree, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search that checks the root itself before its children.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the banner view's ad has arrived (its private ad object's isAdReady). */
	public static boolean bannerReady(VDOBannerView banner) {
		try {
			// Reads the private field by name; if it is renamed, this throws
			// IllegalStateException.
			Field field = VDOBannerView.class.getDeclaredField("bannerObject");
			field.setAccessible(true);
			return ((VDOAdObject) field.get(banner)).isAdReady();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
