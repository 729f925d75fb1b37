/*
 * Pairs a top-level Rubric with the child rubrics added to it, kept in insertion order.
 * getChildRubric throws IndexOutOfBoundsException for a position outside that list, and
 * getChildRubrics returns the list itself.
 */
package ru.dorberio.allosetia.advertisement.model;

import java.util.ArrayList;

import org.json.JSONException;

public class MainRubric {
    private Rubric rubric;
    private ArrayList<Rubric> childRubrics = new ArrayList<>();



    public MainRubric(Rubric mainRubric) throws JSONException {
        this.rubric = mainRubric;
    }

    public void addChildRubric(Rubric rubric) {
        childRubrics.add(rubric);
    }

    public Rubric getRubric() {
        return rubric;
    }

    public Rubric getChildRubric(int position) {
            return childRubrics.get(position);
    }

    public ArrayList<Rubric> getChildRubrics() {
        return childRubrics;
    }


}
