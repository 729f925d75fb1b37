package ru.dorberio.allosetia.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannersDataSourceTest {

    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<root><update date=\"2026-12-01\" db=\"http://updates.example/db/main.sqlite\"/>"
            + "<positions>"
            + "<position platform=\"0\" banner_id=\"7\" org_id=\"12\" date=\"2026-12-01\" place=\"main\" place_id=\"1\"/>"
            + "<position platform=\"1\" banner_id=\"8\" org_id=\"13\" date=\"2026-12-01\" place=\"main\" place_id=\"2\"/>"
            + "</positions>"
            + "<banners><banner id=\"7\"><name>a</name><url>http://updates.example/b/7.png</url></banner>"
            + "<banner id=\"8\"><name>b</name><url>http://updates.example/b/8.png</url></banner></banners>"
            + "</root>";

    @Test
    public void cachedUpdateXmlGivesTheMobileBannersWithTheirImageUrls() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "AllOsetia/" + BannersDataSource.CACHE_PATH);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, BannersDataSource.MD5(BannersDataSource.XML_SOURCE)))) {
            out.write(XML.getBytes("UTF-8"));
        }
        BannersDataSource source = BannersDataSource.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(source.initCurrentXML());
        ArrayList<HashMap<String, String>> banners = source.getBanners();
        assertEquals(1, banners.size());
        assertEquals("12", banners.get(0).get(BannersDataSource.KEY_ORG_ID));
        assertEquals("http://updates.example/b/7.png", banners.get(0).get(BannersDataSource.KEY_URL));
        assertEquals("2026-12-01", source.getXmlDate());
        assertEquals("http://updates.example/db/main.sqlite", source.getDatabaseLink());
    }
}
