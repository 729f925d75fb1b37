/*
 * Walks the app from the main menu that StartApp.launch ends on. Each test clicks a control,
 * resolves the started intent to an activity class through the package manager, builds that
 * activity and checks its rows or visible text. Screens opened for a result are answered by
 * passing the child's result code and intent back to the menu with receiveResult. That is how the
 * voice, filter and grid-picker paths reach their second step. Every wait goes through
 * StartApp.settle.
 */
package ru.dorberio.allosetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Every screen is reached from the main menu that the start ends on, as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MenuNavigationTest {

    /**
     * The last screen launch() went through, rebuilt before every test.
     */
    private Activity menu;

    @Before
    public void start() throws Exception {
        FreshStart.singletons();
        List<Activity> screens = StartApp.launch();
        menu = screens.get(screens.size() - 1);
    }

    private static Intent next(Activity from) throws Exception {
        // Up to 100 settles of at least 100 ms each, so about 10 s, before it fails with "nothing
        // started".
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) return intent;
            StartApp.settle();
        }
        throw new AssertionError("nothing started");
    }

    /** Starts the screen the intent resolves to, as the system would, and lets it load. */
    private static Activity open(Intent intent) throws Exception {
        // Resolves implicit intents as well as explicit ones, so a started intent opens whichever
        // activity the manifest maps it to.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Allows five fixed settles, about half a second, for the new screen to load.
        for (int i = 0; i < 5; i++) StartApp.settle();
        return screen;
    }

    private static int rows(Activity screen, int listId) throws Exception {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // Waits up to 50 settles for the list to be non-empty, then returns the count even if it
        // is still 0, so callers assert that it is positive.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) StartApp.settle();
        return list.getAdapter().getCount();
    }

    private static Activity tap(Activity screen, int listId, int position) throws Exception {
        shadowOf((ListView) screen.findViewById(listId)).performItemClick(position);
        // If the click finished the screen, as a picker does when it returns its choice, the same
        // screen comes back instead of waiting for a new one.
        return screen.isFinishing() ? screen : open(next(screen));
    }

    private Intent forResult() {
        // The plain queue is drained first so that a later next(menu) does not see this for-result
        // start again.
        shadowOf(menu).getNextStartedActivity();
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    private static void clickDialog(DialogAction button) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
    }

    private static String text(View view) {
        // Hidden subtrees contribute nothing. Each visible TextView, buttons included, contributes
        // its text plus a newline, gathered depth-first.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private View cell(int index) {
        ViewGroup grid = menu.findViewById(R.id.rubricTableLayout);
        // The grid has four cells per row, so index 7 is row 1, column 3 and index 4 is row 1,
        // column 0.
        return ((ViewGroup) grid.getChildAt(index / 4)).getChildAt(index % 4);
    }

    @Test
    public void searchBoxVoiceAndFiltersOpenTheirScreens() throws Exception {
        ((TextView) menu.findViewById(R.id.editTextSearch)).setText("аптека");
        menu.findViewById(R.id.search).performClick();
        Activity screen = open(next(menu));
        // Two taps go from the summary to the organizations list and then to a card, whose info
        // list must have more than one row.
        for (int i = 0; i < 2; i++) {
            assertTrue(rows(screen, R.id.lvMain) > 0);
            screen = tap(screen, R.id.lvMain, 0);
        }
        assertTrue(rows(screen, R.id.lvInfo) > 1);

        menu.findViewById(R.id.voice_search).performClick();
        Intent recognizer = forResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        // Passes the recognizer's result back with EXTRA_RESULTS, as the speech screen would, and
        // the menu then starts a search.
        shadowOf(menu).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("аптека"))));
        assertTrue(rows(open(next(menu)), R.id.lvMain) > 0);

        menu.findViewById(R.id.filter).performClick();
        Intent pick = forResult();
        Activity filters = open(pick);
        ViewGroup rows = filters.findViewById(R.id.lvFilters);
        assertEquals(4, rows.getChildCount());
        // Turns on the fourth switch and passes the result back, after which the same kind of
        // search lists a single organization.
        rows.getChildAt(3).performClick();
        filters.findViewById(R.id.filtersOk).performClick();
        shadowOf(menu).receiveResult(pick, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        ((TextView) menu.findViewById(R.id.editTextSearch)).setText("шиномонтаж");
        menu.findViewById(R.id.search).performClick();
        Activity withSite = tap(open(next(menu)), R.id.lvMain, 0);
        assertEquals(1, rows(withSite, R.id.lvMain));
        assertEquals("Шиномонтаж «Колесо»", ((TextView) ((ListView) withSite.findViewById(R.id.lvMain))
                .getAdapter().getView(0, null, null).findViewById(R.id.tv_org_name)).getText().toString());
    }

    @Test
    public void directoryChooserGridEditorAndTaxiOpenTheirScreens() throws Exception {
        // Each of the three chooser buttons must open a screen with list rows.
        for (DialogAction choice : new DialogAction[]{DialogAction.POSITIVE, DialogAction.NEUTRAL, DialogAction.NEGATIVE}) {
            menu.findViewById(R.id.im_guide).performClick();
            clickDialog(choice);
            assertTrue(choice.name(), rows(open(next(menu)), R.id.lvMain) > 0);
        }

        View last = cell(7);
        // Two long clicks and a click on the last cell start the picker for a result. Picking row
        // 1 finishes the picker, so tap returns the picker itself.
        last.performLongClick();
        last.performLongClick();
        last.performClick();
        Intent pick = forResult();
        Activity picker = open(pick);
        assertTrue(rows(picker, R.id.lv_mmRubrics) > 0);
        tap(picker, R.id.lv_mmRubrics, 1);
        shadowOf(menu).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        last.performClick();
        // After the picker's result is fed back, the same cell opens the rubric it chose.
        assertEquals("Рестораны", next(menu).getStringExtra("actionbar"));

        cell(4).performClick();
        clickDialog(DialogAction.POSITIVE);
        assertTrue(rows(open(next(menu)), R.id.taxiPaidList) > 0);
    }

    @Test
    public void sectionButtonsOverflowMenuAndTheShopsLauncherOpenTheirScreens() throws Exception {
        for (int[] section : new int[][]{{R.id.im_rss_news, R.id.entries_grid}, {R.id.im_advertisement, R.id.lv_rubrics}}) {
            menu.findViewById(section[0]).performClick();
            assertTrue(rows(open(next(menu)), section[1]) > 0);
        }

        // Pairs a menu item id with text that must appear somewhere on the screen it opens.
        for (Object[] item : new Object[][]{{R.id.abc_settings, "Карта"}, {R.id.abc_favourites, "Вы можете добавить"},
                {R.id.about_company, "info@"}, {R.id.abc_about, "Сведения"}}) {
            shadowOf(menu).clickMenuItem((Integer) item[0]);
            Activity screen = open(next(menu));
            assertTrue(text(screen.findViewById(android.R.id.content)).contains((String) item[1]));
        }
        // clickMenuItem returns true when the menu handled the item, which is the only check for
        // clearing the cache.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.abc_clear_cache));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(menu.getPackageName());
        List<ResolveInfo> entries = menu.getPackageManager().queryIntentActivities(launcher, 0);
        // The manifest declares two launcher entries; the second one is opened here as its own
        // start.
        assertEquals(2, entries.size());
        Activity shops = open(launcher.setClassName(menu, entries.get(1).activityInfo.name));
        assertTrue(text(shops.findViewById(android.R.id.content)).contains("Для себя"));
    }
}
