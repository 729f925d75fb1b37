/*
 * Tests of the parsing and string building below the ads screens. A fixed filters answer is parsed
 * into RubricFilters, choices are set on it, and it is sent through JSON and back before its URL
 * append string is checked. FiltersActivity is given earlier choices as JSON and must drop the
 * ones the user undoes. Item's parameter parsing and the query URL built by URLBuilder from
 * SortType's id are checked on literal inputs.
 */
package ru.dorberio.allosetia.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertisement.filters.FiltersActivity;
import ru.dorberio.allosetia.advertisement.items.SortType;
import ru.dorberio.allosetia.advertisement.items.URLBuilder;
import ru.dorberio.allosetia.advertisement.model.Item;
import ru.dorberio.allosetia.advertisement.model.filters.GroupFilter;
import ru.dorberio.allosetia.advertisement.model.filters.RubricFilters;

/** The rules the ads board rests on: the filters answer, the filter string and the query URL. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    /**
     * The answer holds two range filters (price and year, with a null unit for year), an id object
     * and a "parametrs" list of three choices in two groups: gearbox ids 12 and 13 and body id 15.
     */
    private static final String FILTERS = "["
            + "{\"identification\":\"price\",\"param_txt_name\":\"Цена\",\"param_txt_unit\":\"руб.\"},"
            + "{\"identification\":\"year\",\"param_txt_name\":\"Год\",\"param_txt_unit\":null},"
            + "{\"id\":\"11\"},"
            + "{\"parametrs\":["
            + "{\"ad_group_params_Id\":\"1\",\"ad_group_params_Name\":\"Коробка\",\"ad_params_Name\":\"Механика\",\"ad_params_Id\":\"12\"},"
            + "{\"ad_group_params_Id\":\"1\",\"ad_group_params_Name\":\"Коробка\",\"ad_params_Name\":\"Автомат\",\"ad_params_Id\":\"13\"},"
            + "{\"ad_group_params_Id\":\"2\",\"ad_group_params_Name\":\"Кузов\",\"ad_params_Name\":\"Седан\",\"ad_params_Id\":\"15\"}]}]";

    @Test
    public void filtersAnswerGivesRangesAndGroupsAndTheirChoicesSurviveTheRoundTrip() throws Exception {
        RubricFilters filters = new RubricFilters(FILTERS);

        // The null unit of year reads back as "", and the gearbox group holds one more entry than
        // the answer lists, the last with an empty id.
        assertEquals(2, filters.getRangeFilters().getRangeFilters().size());
        assertEquals("", filters.getRangeFilters().getRangeFilters().get(1).getUnit());
        assertEquals(2, filters.getGroupFilters().size());
        GroupFilter gearbox = filters.getGroupFilters().getGroupFilter(0);
        assertEquals(3, gearbox.getGroupFilterParams().size());
        assertEquals("", gearbox.getGroupFilterParams().get(2).getId());
        // With nothing chosen the append string is empty.
        assertEquals("", filters.getUrlAppendString());

        // Gearbox 13, body 15 and a year upper bound of 2010 give
        // "param_find=13_/15&year=null_2010": group ids are joined by "_/", and a range becomes
        // name=low_up with a missing bound written as null. Price has no bounds, so it is left
        // out.
        gearbox.getGroupFilterParams().get(1).setActive(true);
        filters.getGroupFilters().getGroupFilter(1).getGroupFilterParams().get(0).setActive(true);
        filters.getRangeFilters().getRangeFilters().get(1).setUpBoundValue("2010");
        RubricFilters back = RubricFilters.getRubricFiltersFromJSON(filters.convertToJSONString());

        assertEquals("param_find=13_/15&year=null_2010", back.getUrlAppendString());
        // The active index survives the JSON round trip, not only the append string.
        assertEquals(1, back.getGroupFilters().getGroupFilter(0).getActiveParamIndex());
    }

    @Test
    public void filtersScreenDropsTheChoicesAndBoundsTheUserUndid() throws Exception {
        RubricFilters before = new RubricFilters(FILTERS);
        // Before: gearbox 12, body 15, a price low bound of 100000 and a year upper bound of 2010,
        // passed to the screen as JSON.
        before.getGroupFilters().getGroupFilter(0).getGroupFilterParams().get(0).setActive(true);
        before.getGroupFilters().getGroupFilter(1).getGroupFilterParams().get(0).setActive(true);
        before.getRangeFilters().getRangeFilters().get(0).setLowBoundValue("100000");
        before.getRangeFilters().getRangeFilters().get(1).setUpBoundValue("2010");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra(FiltersActivity.INTENT_RUBRIC_ID_EXTRA_KEY, "11")
                .putExtra(FiltersActivity.INTENT_RUBRIC_FILTERS, before.convertToJSONString());
        FiltersActivity screen = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();

        LinearLayout spinners = (LinearLayout) screen.findViewById(R.id.ll_spinners);
        ((Spinner) spinners.getChildAt(0).findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) spinners.getChildAt(1).findViewById(R.id.spinner)).setSelection(1);
        LinearLayout ranges = (LinearLayout) screen.findViewById(R.id.ll_range_filters);
        // The restored low bound shows before it is cleared; clearing it drops price, leaving
        // "param_find=13&year=null_2010".
        assertEquals("100000", ((TextView) ranges.getChildAt(0).findViewById(R.id.et_low_bound)).getText().toString());
        ((TextView) ranges.getChildAt(0).findViewById(R.id.et_low_bound)).setText("");
        screen.findViewById(R.id.tv_show_ads).performClick();

        assertEquals("param_find=13&year=null_2010", shadowOf(screen).getResultIntent()
                .getStringExtra(FiltersActivity.INTENT_RUBRIC_FILTERS_URL_APPEND_STRING));
    }

    @Test
    public void emptyFiltersAnswerAndAdParamsWithoutColonParseToNothing() throws Exception {
        // An empty array parses without error to an empty append string.
        assertEquals("", new RubricFilters("[]").getUrlAppendString());
        // The ad JSON is left open so that each case appends its own concat_params_ad value and
        // the closing brace.
        String ad = "{\"name_ad\":\"Нива\",\"price\":\"1\",\"ad_usersName\":\"u\",\"phone\":\"1\","
                + "\"data_time_add\":\"d\",\"description\":\"x\",\"count_views\":\"0\",\"concat_params_ad\":";
        assertEquals(0, new Item(ad + "\"\"}").getItemParams().size());
        // An empty value gives no params; in "Цвет:белый; ;Торг" the part before the colon becomes
        // the first param's description.
        assertEquals("Цвет", new Item(ad + "\"Цвет:белый; ;Торг\"}").getItemParams().get(0).getDescr());
    }

    @Test
    public void queryUrlJoinsTextRubricSortAndFilterString() {
        SortType sortType = new SortType();
        // Selecting 0 reports no change; selecting 2 changes the sort, whose query id then appears
        // as sort=2.
        assertFalse(sortType.isNewSortTypeSelected(0));
        sortType.isNewSortTypeSelected(2);
        URLBuilder builder = new URLBuilder();
        builder.setTextToSearch("");
        builder.setRubricId("11");
        builder.setSortType(sortType.getUrlQueryId());
        builder.appendUrlStr("param_find=12_/15");

        // The parts come in a fixed order, text_of_find, category, sort and then the appended
        // string after "&"; empty search text still yields "text_of_find=".
        assertEquals("http://ads.example/index.php/main/device/get_ad?text_of_find=&category=11&sort=2&param_find=12_/15",
                builder.getUrl());
    }
}
