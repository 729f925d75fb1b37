/*
 * Shows an organization's personal page in one pass of onCreate. The org_id extra is looked up
 * through OrganizationsPersonalDataSource for a logo link, an HTML text and an array of photo
 * links, and the ImageLoader singleton fills the views from those links. The title comes straight
 * from the org_name extra. Leaving by back plays a slide-right animation.
 */
package ru.dorberio.allosetia.organizationPersonal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsPersonalDataSource;

/**
 * An organization's personal page: its logo, its HTML text and its photos, for the org_id and
 * org_name it is given.
 */
public class OrganizationPersonalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_personal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("org_name"));

        // An absent extra gives 0, which is passed to the three lookups like any other id.
        long orgId = getIntent().getLongExtra("org_id", 0);
        OrganizationsPersonalDataSource dataSource =
                new OrganizationsPersonalDataSource(AllOsetiaDBHelper.getInstance(this));
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(dataSource.getPersonalLogoLink(orgId),
                (ImageView) findViewById(R.id.iv_personal_logo));

        String text = dataSource.getPersonalText(orgId);
        // A null text leaves the layout's own text in place, so Html.fromHtml is never given null.
        if (text != null) {
            ((TextView) findViewById(R.id.tv_personal_text)).setText(Html.fromHtml(text));
        }

        String[] photos = dataSource.getPersonalPhotoLinks(orgId);
        if (photos != null) {
            LinearLayout photosLayout = (LinearLayout) findViewById(R.id.ll_personal_photos);
            // One ImageView is added per link, in array order. Full width, wrap-content height and
            // adjustViewBounds let each photo keep its aspect ratio once the loader fills it in.
            for (String photo : photos) {
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                photosLayout.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageLoader.displayImage(photo, imageView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the exit plays the slide-right pair instead of the default
        // transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
