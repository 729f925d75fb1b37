/*
 * Sends one Google Analytics event per call, using a tracker configured from the global_tracker
 * XML resource. The activity and context given at construction are kept and used on every send:
 * the context to get the shared GoogleAnalytics instance, the activity to report an activity
 * start.
 */
package ru.dorberio.allosetia.dependencies;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.dorberio.allosetia.R;

public class GoogleAnalytic {

    private Context context;
    private Activity activity;

    public GoogleAnalytic(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Predefined event names that callers can pass as sendTracker arguments.
     */
    public static final String GOO_ANALYTICS_EVENT_Open_rubric = "Open_rubric";
    public static final String GOO_ANALYTICS_EVENT_Open_organization = "Open_organization";
    public static final String GOO_ANALYTICS_EVENT_Open_banner_main = "Open_banner_main_page";
    public static final String GOO_ANALYTICS_EVENT_Open_banner = "Open_banner";
    public static final String GOO_ANALYTICS_EVENT_Search_query = "Search_query";

    public static final String GOO_ANALYTICS_setCategory = "setCategory";
    public static final String GOO_ANALYTICS_setAction = "setAction";
    public static final String GOO_ANALYTICS_setLabel = "setLabel";

    /**
     * Each call reports the activity start again and creates a new tracker, then sends a single
     * event built from the given category, action and label.
     */
    public void sendTracker(String category, String action, String label) {
        GoogleAnalytics gInstance = GoogleAnalytics.getInstance(context);
        gInstance.reportActivityStart(activity);
        Tracker t = gInstance.newTracker(R.xml.global_tracker);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
