/*
 * Inflates the frag_map_box layout as the fragment's view and adds no behavior of its own.
 */
package ru.dorberio.allosetia.map.mapBox.Extended.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorberio.allosetia.R;

public class FragMapBox extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // container only supplies layout params here.
        return inflater.inflate(R.layout.frag_map_box, container, false);
    }
}
