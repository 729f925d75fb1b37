/*
 * Callback run on the UI thread after a graph load finishes.
 */
package ru.dorberio.allosetia.map.carRouting;

public interface OnCompleteInterface {
    void onComplete();
}
