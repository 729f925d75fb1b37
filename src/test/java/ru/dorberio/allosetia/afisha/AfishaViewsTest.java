/*
 * Checks two afisha views on their own. One test starts the full-screen image activity with a
 * poster URL and waits until the first drawable is replaced by the decoded bitmap. The other lays
 * out a StaggeredGridView by hand with fixed cell heights, then checks that each cell lands under
 * the shorter column and that a click on a cell reaches the item listener with its position.
 */
package ru.dorberio.allosetia.afisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.afisha.staggeredgridview.StaggeredGridView;

@RunWith(RobolectricTestRunner.class)
public class AfishaViewsTest {

    @Test
    public void fullScreenImageShowsThePosterFromItsUrl() throws Exception {
        stubserver.StubServer.start();
        // The loader singleton is reset and configured here because nothing else in this test
        // initialises it, and an instance left by another test would keep its old configuration.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfishaImageFullScreenActivity.class)
                .putExtra("image_url", "http://feed.example/ya/img/event-101.png");
        Activity activity = Robolectric.buildActivity(AfishaImageFullScreenActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.full_screen_image);

        // Whatever the view shows before loading; the loop waits until the view holds a different
        // drawable.
        Drawable loading = image.getDrawable();
        Drawable shown = loading;
        // At most 250 rounds of 20 ms, about 5 s: real sleeps let the download thread work, and
        // looper idles deliver its result to the view.
        for (int i = 0; i < 250 && shown == loading; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shown = image.getDrawable();
        }
        assertTrue(shown instanceof BitmapDrawable);
        // Checking 150 by 220 shows the served file itself was decoded, not the drawable shown
        // while loading.
        assertEquals(150, ((BitmapDrawable) shown).getBitmap().getWidth());
        assertEquals(220, ((BitmapDrawable) shown).getBitmap().getHeight());
    }

    @Test
    public void gridPutsEachCellUnderTheShortestColumnAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StaggeredGridView grid = new StaggeredGridView(activity);
        grid.setItemMargin(10);
        // Each cell is a plain View whose minimum height is its list value, so the heights 100,
        // 40, 30 and 20 decide where cells go.
        grid.setAdapter(new ArrayAdapter<Integer>(activity, 0, Arrays.asList(100, 40, 30, 20)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(getContext());
                cell.setMinimumHeight(getItem(position));
                return cell;
            }
        });
        // Slots for the view and position passed to the listener, written from inside the
        // anonymous class.
        final Object[] clicked = new Object[2];
        grid.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            @Override
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                clicked[0] = view;
                clicked[1] = position;
            }
        });
        // Width 210 with item margin 10 gives two columns, 0 to 100 and 110 to 210.
        grid.measure(View.MeasureSpec.makeMeasureSpec(210, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 210, 500);

        // columns 100 px wide: 100 on the left, then 40, 30 and 20 stack on the right
        assertEquals(4, grid.getChildCount());
        // Traced: cell 0 (100) goes left, from 10 to 110; cell 1 (40) takes the empty right
        // column, 10 to 50; cell 2 (30) starts 10 below at 60 and ends at 90; cell 3 (20) still
        // picks the right since 90 is less than 110, so 100 to 120.
        int[][] expected = {{0, 10, 100, 110}, {110, 10, 210, 50}, {110, 60, 210, 90}, {110, 100, 210, 120}};
        for (int i = 0; i < 4; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(
                    new int[]{cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()}));
        }

        grid.getChildAt(2).performClick();
        assertSame(grid.getChildAt(2), clicked[0]);
        assertEquals(2, clicked[1]);
    }
}
