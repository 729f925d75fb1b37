/*
 * Lets a routing object receive and return its asset source.
 */
package ru.dorberio.allosetia.map.carRouting;

import android.content.res.AssetManager;

interface addAssetManager {
    void setAsset(AssetManager assetManager);
    AssetManager getAsset();
}
