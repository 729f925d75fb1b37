/*
 * A Robolectric test that resets the singletons, copies the initial banners, parses the current
 * banners XML and checks its date, the six banners, one banner's fields and that an image loads
 * for every banner URL.
 */
package ru.dorberio.allosetia.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.FreshStart;

@RunWith(RobolectricTestRunner.class)
public class BannersDataSourceTest {

    @Test
    public void initialBannersFromTheAssetsGiveTheMobileBannersWithTheirImages() throws Exception {
        FreshStart.singletons();
        BannersDataSource source = BannersDataSource.getInstance(RuntimeEnvironment.getApplication());

        source.copyInitialBanners();

        // initCurrentXML is called after the copy, so it parses the copied XML; the test then
        // expects the date 1424187269.
        assertTrue(source.initCurrentXML());
        assertEquals("1424187269", source.getXmlDate());
        ArrayList<HashMap<String, String>> banners = source.getBanners();
        assertEquals(6, banners.size());
        // The third banner has place 2, place id 6474, org 1102 and image 3.png under the dated
        // folder.
        HashMap<String, String> medicine = banners.get(2);
        assertEquals("2", medicine.get(BannersDataSource.KEY_PLACE));
        assertEquals("6474", medicine.get(BannersDataSource.KEY_PLACE_ID));
        assertEquals("1102", medicine.get(BannersDataSource.KEY_ORG_ID));
        assertEquals("http://updates.example/app_updates/1424187269/banners/3.png", medicine.get(BannersDataSource.KEY_URL));
        for (HashMap<String, String> banner : banners) {
            // A non-null image for every URL shows that each banner's picture is available after
            // the copy.
            assertNotNull(source.getImage(banner.get(BannersDataSource.KEY_URL)));
        }
    }
}
