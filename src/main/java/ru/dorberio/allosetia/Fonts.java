package ru.dorberio.allosetia;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the lists and cards. It is created in field initialisers, before onCreate, so
 * it touches no resources; no font file is shipped, so the system typefaces serve.
 */
public class Fonts {

    public Fonts(Context context) {
    }

    public Typeface getBig() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public Typeface getSmall() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public Typeface getVerdana() {
        return Typeface.SANS_SERIF;
    }

    public Typeface getVerdanaBold() {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
