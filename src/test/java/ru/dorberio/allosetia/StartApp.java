/*
 * Starts the app the way a launcher would and follows its opening chain of screens. launch grants
 * every permission that the manifest requests and starts StubServer. It then builds the first
 * launcher activity, and after that the activity each started intent names. The chain stops when a
 * screen starts nothing within 20 s or finishes without starting anything. settle is the shared
 * wait used here and by MenuNavigationTest. save draws the final screen into a PNG under native
 * graphics and writes its view tree through dump.
 */
package ru.dorberio.allosetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The host's part of a start, as a launcher does it: the server stand-in up, the manifest's
 * permissions granted as a user's "Allow" would, the launcher activity started, the screens it
 * starts followed until one stays, and that screen left as a PNG and a view tree in target/start/.
 * `bash tools/start.sh` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        List<Activity> screens = launch();
        Activity screen = screens.get(screens.size() - 1);
        save(screen, OUT);
        System.out.println("start: " + screen.getClass().getName() + " shown, see " + OUT.getAbsolutePath());
    }

    /** Starts the launcher activity and returns the screens it went through, the one it ends on last. */
    public static List<Activity> launch() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        shadowOf(app).grantPermissions(packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher entry; MenuNavigationTest shows that the manifest declares two.
        ResolveInfo launcher = packageManager.queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);

        List<Activity> screens = new ArrayList<>();
        Activity activity = null;
        while (intent != null) {
            // Uses the intent's component class directly, so every intent in the chain must be
            // explicit.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            screens.add(activity);
            intent = null;
            // Each screen gets 20 s of wall time to start another screen or finish. A screen that
            // neither starts nor finishes leaves the intent null and ends the chain.
            for (long end = System.currentTimeMillis() + 20000; intent == null && !activity.isFinishing() && System.currentTimeMillis() < end; ) {
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent == null && activity.isFinishing()) break;
        }
        // About 2 s of further settling, so the final screen's loading is done before callers look
        // at it.
        for (int i = 0; i < 20; i++) settle();
        return screens;
    }

    /** Lets the main looper run what the app's background work posted to it. */
    public static void settle() throws InterruptedException {
        // Runs the tasks already queued, sleeps so background threads can post their results, then
        // runs those as well.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void save(Activity activity, File dir) throws Exception {
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a size, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
            out.println(activity.getClass().getName());
            dump(root, "", out);
        }
    }

    private static void dump(View view, String indent, PrintWriter out) {
        // Only positive ids have resource names, so views without an id print none.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line reads like: TextView #name "text" (hidden) [left,top widthxheight], indented
        // two spaces per level of depth.
        out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
