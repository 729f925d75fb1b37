/*
 * Robolectric tests that drive the app's start from launch to its screens. The first test takes
 * the screens StartApp.launch returns, with SplashActivity first and MenuActivity last, and clicks
 * the menu grid cell by cell until one opens OrganizationsListActivity, whose list must then fill.
 * The second test feeds the splash handler banner values and checks the intent that a banner click
 * starts. The third launches twice and checks that both main banners survive. It then edits the
 * cached banners XML so only one main banner is left and checks that the lower banner opens
 * nothing.
 */
package ru.dorberio.allosetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.dorberio.allosetia.advertising.BannersDataSource;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheSplashBannerThenTheMenuWithItsGridOnTheSampleData() throws Exception {
        FreshStart.singletons();
        // The list is in launch order, so index 0 is the splash and the last entry is the menu.
        List<Activity> screens = StartApp.launch();

        assertTrue(screens.get(0) instanceof SplashActivity);
        assertNotNull(((ImageView) screens.get(0).findViewById(R.id.im_splashBanner_1)).getDrawable());
        Activity menu = screens.get(screens.size() - 1);
        assertTrue(menu instanceof MenuActivity);

        Intent list = null;
        ViewGroup grid = menu.findViewById(R.id.rubricTableLayout);
        // Both loops also test list == null, so clicking stops at the first cell that opens the
        // organizations list; other cells are clicked in row-major order.
        for (int row = 0; row < grid.getChildCount() && list == null; row++) {
            ViewGroup cells = (ViewGroup) grid.getChildAt(row);
            for (int cell = 0; cell < cells.getChildCount() && list == null; cell++) {
                cells.getChildAt(cell).performClick();
                // getNextStartedActivity removes the intent it returns, so each click is judged
                // only by the intent it started; it is null when the cell started nothing.
                Intent next = shadowOf(menu).getNextStartedActivity();
                if (next != null && OrganizationsListActivity.class.getName().equals(next.getComponent().getClassName())) {
                    list = next;
                }
            }
        }
        Activity organizations = Robolectric.buildActivity(OrganizationsListActivity.class, list).setup().get();
        ListView rows = null;
        // The adapter is set only once the list's data has loaded, so this polls up to 100 times,
        // calling StartApp.settle before each lookup of lvMain.
        for (int i = 0; i < 100 && (rows == null || rows.getAdapter() == null); i++) {
            StartApp.settle();
            rows = organizations.findViewById(R.id.lvMain);
        }
        assertTrue(rows.getAdapter().getCount() > 0);
    }

    @Test
    public void splashBannerValueDialsOrOpensItsLink() throws Exception {
        stubserver.StubServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Each case holds the banner value, the expected action and the expected data: a "tel:"
        // value is dialled with its prefix kept, and a "link:" value is opened with the "link:"
        // prefix removed.
        String[][] cases = {{"tel:88672530505", Intent.ACTION_DIAL, "tel:88672530505"},
                {"link:http://appsite.example/banner_app/page", Intent.ACTION_VIEW, "http://appsite.example/banner_app/page"}};
        for (String[] c : cases) {
            Message message = new Message();
            message.getData().putString("val", c[0]);
            // handleMessage is called directly rather than posted, so the banner value is set
            // before the click on the next line.
            splash._imgHandler.handleMessage(message);
            splash.findViewById(R.id.im_splashBanner_1).performClick();

            Intent opened = shadowOf(splash).getNextStartedActivity();
            assertEquals(c[1], opened.getAction());
            assertEquals(c[2], opened.getData().toString());
        }
    }

    @Test
    public void secondStartKeepsTheBanners() throws Exception {
        FreshStart.singletons();
        StartApp.launch();
        // Only the singletons are reset between the two launches, so the second launch starts from
        // what the first left on storage.
        FreshStart.singletons();
        List<Activity> screens = StartApp.launch();

        Activity menu = screens.get(screens.size() - 1);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.im_mainBanner_2).getVisibility());
        assertNotNull(((ImageView) menu.findViewById(R.id.im_mainBanner_2)).getDrawable());
        assertNotNull(((ImageView) menu.findViewById(R.id.im_mainBanner_1)).getDrawable());
        // Clearing earlier intents means the next two reads return the intents of the two clicks
        // in click order, mainBanner_2 then mainBanner_1.
        shadowOf(menu).clearNextStartedActivities();
        menu.findViewById(R.id.im_mainBanner_2).performClick();
        menu.findViewById(R.id.im_mainBanner_1).performClick();
        // Missing org_id extras read as 0; the two banners must point to different organizations.
        long first = shadowOf(menu).getNextStartedActivity().getLongExtra("org_id", 0);
        assertNotEquals(first, shadowOf(menu).getNextStartedActivity().getLongExtra("org_id", 0));

        // with one main banner left, the view under the grid has none to open
        File xml = new File(Environment.getExternalStorageDirectory(), "AllOsetia/bannerscache/"
                + BannersDataSource.MD5(Options.getInstance(menu).getXmlSourceName()));
        // Moving the banner with org_id 579 from place 1 to place 3 leaves one main banner;
        // setBanner then rereads the edited file.
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
                .replace("org_id=\"579\" date=\"1424187269\" place=\"1\"", "org_id=\"579\" date=\"1424187269\" place=\"3\"")
                .getBytes(StandardCharsets.UTF_8));
        ((MenuActivity) menu).setBanner();
        menu.findViewById(R.id.im_mainBanner_1).performClick();
        // A null here means clicking the lower banner started no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
