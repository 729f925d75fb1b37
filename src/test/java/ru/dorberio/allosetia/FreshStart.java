/*
 * Sets six static fields to null through reflection, each named by a string. CoreScreensTest and
 * MenuNavigationTest call this first, before any screen is built.
 */
package ru.dorberio.allosetia;

import java.lang.reflect.Field;

import ru.dorberio.allosetia.advertising.BannersDataSource;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.BuildingsDBHelper;
import ru.dorberio.allosetia.database.MTaxiDBHelper;
import ru.dorberio.allosetia.database.UserDataDBHelper;

/** Forgets the app's process-wide singletons, which outlive a test in Robolectric's sandbox. */
public class FreshStart {

    public static void singletons() throws Exception {
        forget(Options.class, "options");
        forget(AllOsetiaDBHelper.class, "allOsetiaDBHelper");
        forget(UserDataDBHelper.class, "userDataDBHelper");
        forget(MTaxiDBHelper.class, "mTaxiDBHelper");
        forget(BuildingsDBHelper.class, "buildingsDBHelper");
        forget(BannersDataSource.class, "bannersDataSource");
    }

    private static void forget(Class<?> type, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if a field is renamed, which fails setup.
        // setAccessible allows writing a private field, and the null receiver fits a static one.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
