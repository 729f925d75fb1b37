/*
 * Remembers layers as they are added so that all of them can later be removed together. clear
 * removes each recorded layer from the given Layers and then forgets it.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import java.util.ArrayList;

import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;

/**
 * Хранит ссылки на последние слои на карте
 */
public class LastLayers
{
    private ArrayList<Layer> lastLayers = new ArrayList<>();

    public void addLayer(Layer layer)
    {
        lastLayers.add(layer);
    }

    public void clear(Layers layers)
    {
        for(Layer layer: lastLayers)
            layers.remove(layer);
        lastLayers.clear();
    }
}
