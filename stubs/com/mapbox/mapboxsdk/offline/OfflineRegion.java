/*
 * Stand-in for OfflineRegion of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: a region whose download, while active, fetches on a background thread the
 * resources the stand-in's maps are made of (the style document and its GeoJSON sources' data) and
 * reports each step to its observer on the main looper.
 */
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.maps.StyleDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches on a thread of its own only the style document and the URLs StyleDocument.sourceUrls
 * finds in it, with one status report per fetched resource; unlike the SDK, it fetches no tiles,
 * glyphs or sprites and never calls mapboxTileCountLimitExceeded.
 */
public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    private final OfflineManager manager;
    private final long id;
    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private volatile int state = STATE_INACTIVE;
    private volatile OfflineRegionObserver observer;
    private Thread download;

    OfflineRegion(OfflineManager manager, long id, OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public synchronized void setDownloadState(int state) {
        this.state = state;
        if (state == STATE_ACTIVE && download == null) {
            download = new Thread(this::download, "OfflineRegion-" + id);
            download.start();
        }
    }

    /**
     * Always reports success through onDelete; onError is never called here.
     */
    public void delete(final OfflineRegionDeleteCallback callback) {
        setDownloadState(STATE_INACTIVE);
        manager.remove(this);
        manager.handler.post(callback::onDelete);
    }

    private void download() {
        List<String> resources = new ArrayList<>();
        resources.add(definition.getStyleURL());
        try {
            for (int done = 0; done < resources.size() && state == STATE_ACTIVE; done++) {
                String content = StyleDocument.read(manager.context, resources.get(done));
                if (done == 0) {
                    resources.addAll(StyleDocument.sourceUrls(content));
                }
                report(new OfflineRegionStatus(state, done + 1, resources.size()));
            }
        } catch (Exception e) {
            final OfflineRegionError error = new OfflineRegionError("Connection", String.valueOf(e.getMessage()));
            manager.handler.post(() -> {
                if (observer != null) {
                    observer.onError(error);
                }
            });
        }
        synchronized (this) {
            download = null;
        }
    }

    private void report(final OfflineRegionStatus status) {
        manager.handler.post(() -> {
            if (observer != null) {
                observer.onStatusChanged(status);
            }
        });
    }
}
