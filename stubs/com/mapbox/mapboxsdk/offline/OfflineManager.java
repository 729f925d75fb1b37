/*
 * Stand-in for OfflineManager of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: keeps the offline regions (for the life of the process) and makes new ones;
 * callbacks come on the main looper.
 */
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    private static OfflineManager instance;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;

    private OfflineManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager(context);
        }
        return instance;
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        final OfflineRegion[] list = regions.toArray(new OfflineRegion[0]);
        handler.post(() -> callback.onList(list));
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(this, nextId++, definition, metadata);
        regions.add(region);
        handler.post(() -> callback.onCreate(region));
    }

    void remove(OfflineRegion region) {
        regions.remove(region);
    }
}
