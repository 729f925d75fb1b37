/*
 * Runs the whole update path from a first-start state: singletons reset, database opened and
 * initial banners copied. CheckUpdate reads the info page, the offer dialog's positive button
 * starts UpdateActivity with the new XML name, and the test idles the main looper until that
 * activity finishes. It then checks the new state in Options, the banners and the database, and
 * that a second check shows no new dialog.
 */
package ru.dorberio.allosetia.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.dorberio.allosetia.FreshStart;
import ru.dorberio.allosetia.Options;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateRoundTripTest {

    private static final String INFO = "http://updates.example/app_updates/info.html";
    /**
     * The offered update's folder is dated 1700000000, later than the 1424187269 of the initial
     * banners.
     */
    private static final String NEW_XML = "http://updates.example/app_updates/1700000000/update.xml";

    private Application app;

    @Before
    public void firstStartState() throws Exception {
        FreshStart.singletons();
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        AllOsetiaDBHelper.getInstance(app).openDataBase();
        BannersDataSource.getInstance(app).copyInitialBanners();
    }

    @Test
    public void aNewerUpdateIsOfferedThenDownloadedWithItsBannersAndDatabase() throws Exception {
        // A plain AppCompatActivity hosts the check, so the dialog and the started activity can be
        // read from its shadow.
        AppCompatActivity menu = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        checkUpdate(menu);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(menu).getNextStartedActivity();
        assertEquals(NEW_XML, download.getStringExtra("new_xml_name"));

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, download).setup().get();
        // Polls for up to 20 seconds, idling the main looper every 50 ms so download results
        // posted to it run, and stops once UpdateActivity is finishing.
        for (long end = System.currentTimeMillis() + 20000; !update.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(update.isFinishing());
        assertEquals(NEW_XML, Options.getInstance(app).getXmlSourceName());
        BannersDataSource banners = BannersDataSource.getInstance(app);
        assertTrue(banners.initCurrentXML());
        assertEquals("1700000000", banners.getXmlDate());
        assertNotNull(banners.getImage("http://updates.example/app_updates/1700000000/banners/12.png"));
        // The stored database name is the MD5 of the database link read from the new XML.
        assertEquals(BannersDataSource.MD5(banners.getDatabaseLink()), Options.getInstance(app).getXmlDataBaseName());
        // Organization 13000 is looked up through the helper to show that the downloaded database
        // is the one in use.
        assertTrue(new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(app)).isOrgWithIdExists(13000));

        Dialog shown = ShadowDialog.getLatestDialog();
        checkUpdate(menu);
        // The latest dialog is unchanged, so the second check, with NEW_XML now stored as the
        // source, offered nothing.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    private static void checkUpdate(AppCompatActivity menu) throws Exception {
        CheckUpdate task = new CheckUpdate(menu);
        task.execute(INFO);
        // get blocks for up to 10 seconds until the background work ends and throws
        // TimeoutException after that; the idle then runs the main-thread work that shows any
        // dialog.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
