package com.galmelix.mall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

/**
 * Base of the job tests: one mall server stand-in per JVM, reset to its seed before each test, that the app
 * reaches through the mall.server setting; the app is started from its launcher and driven as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTest {

    /** The seed's member (stubs/mallserver/seed.json). */
    protected static final String SEED_PHONE = "13800000000";
    protected static final String SEED_PASSWORD = "abc12345";
    protected static final String SEED_MEMBER_ID = "10001";

    protected static MallServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        if (server == null) {
            server = MallServer.start(0);
            System.setProperty("mall.server", server.url());
        }
        server.reset();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        idle();
        // ARouter keeps the first Application it was started with; each test has its own.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    /** Starts the launcher Activity, as a user does. */
    protected MainActivity launch() {
        return start(MainActivity.class);
    }

    protected <A extends Activity> A start(Class<A> activity) {
        ActivityController<A> c = Robolectric.buildActivity(activity).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Signs the seed member in, as a finished login leaves it. */
    protected void signIn() {
        User user = new User();
        user.setMemberId(SEED_MEMBER_ID);
        user.setPhone(SEED_PHONE);
        user.setToken("test-token");
        UserManager.saveUser(user);
    }

    /** Runs what is due on the main thread, a frame's worth of time on. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main thread and the app's background work (server calls) run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no server call of the app is in flight, and lets their answers reach the screens. */
    protected static void settle() {
        // Calls start a moment after the screens ask for them, so none may run for a few rounds in a row.
        int[] quiet = {0};
        waitUntil("server calls", () -> {
            quiet[0] = IdeaApi.getOkHttpClient().dispatcher().runningCallsCount() == 0 ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    /** The fragment of that class that is shown on top of the Activity's (or its tabs') stacks. */
    protected static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        F f = find(activity.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " is not shown", f);
        return f;
    }

    /** Waits until a fragment of that class is shown, and returns it. */
    protected static <F extends Fragment> F waitShown(FragmentActivity activity, Class<F> type) {
        waitUntil(type.getSimpleName() + " shown", () -> find(activity.getSupportFragmentManager(), type) != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded() || f.isHidden() || f.getView() == null) {
                continue;
            }
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
            F child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps the view with that id in the fragment. */
    protected static void click(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    protected static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
        idle();
    }

    protected static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Taps the list item at that position (after laying the list out). */
    protected static void clickItem(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    /** Taps the view with that id inside the list item at that position. */
    protected static void clickInItem(RecyclerView list, int position, int id) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        holder.itemView.findViewById(id).performClick();
        idle();
    }

    protected static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Whether any TextView under the view shows that text. */
    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
