/*
 * Shows one image full screen: it reads the "image_url" extra and loads it with memory and disc
 * caching, using the same loading and error drawables as the event screen. The action bar gets a
 * fixed color and title, with up navigation.
 */
package ru.dorberio.allosetia.afisha;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dorberio.allosetia.R;

public class AfishaImageFullScreenActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must supply an action bar, since its result is used without a null check.
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffd700")));
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setTitle("Афиша");

        setContentView(R.layout.activity_afisha_image_fullscreen);

        Intent i = getIntent();
        String imageLink = i.getStringExtra("image_url");

        ImageView fullScreenImage = (ImageView) findViewById(R.id.full_screen_image);

        DisplayImageOptions options;
        ImageLoader mLoader;

        mLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_afisha_image)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // With a null link, the loader shows its fail drawable.
        mLoader.displayImage(imageLink, fullScreenImage, options);

    }
}
