/*
 * Turns the flat JSON array of rubrics into a two-level tree. A rubric whose GSort is anything
 * other than the text "null" starts a new main rubric. Each following rubric whose GSort is "null"
 * is added as a child of the most recent main rubric.
 */
package ru.dorberio.allosetia.advertisement.rubrics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorberio.allosetia.advertisement.model.MainRubric;
import ru.dorberio.allosetia.advertisement.model.Rubric;

public class RubricsLoaderResponse {
    private ArrayList<MainRubric> mainRubrics = new ArrayList<>();

    public RubricsLoaderResponse(String jsonString) throws JSONException {
        JSONArray jArr = new JSONArray(jsonString);
        MainRubric lastMainRubric = null;

        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.getJSONObject(i);

            Rubric rubric = new Rubric(jObj);

            if (!rubric.getGSort().equals("null")) {
                lastMainRubric = new MainRubric(rubric);

                mainRubrics.add(lastMainRubric);
            } else if (lastMainRubric != null) {
                lastMainRubric.addChildRubric(rubric);
            }
        }
    }

    public ArrayList<MainRubric> getMainRubrics() {
        return mainRubrics;
    }
}
