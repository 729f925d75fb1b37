/*
 * Shows twelve themed category images and, when one is tapped, opens TRubricsListActivity for that
 * theme's rubric. Each tap builds an intent with three extras: the rubric id as a Long under
 * "trubr_id", the fixed marker "tem_rub" under "button", and a Russian action-bar title under
 * "actionbar". Forward navigation and back navigation each apply their own transition pair right
 * after the framework call. The activity can also build a managed alert dialog when asked for the
 * DIALOG id.
 */
package ru.dorberio.allosetia.favShops;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import ru.dorberio.allosetia.R;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Dialog id recognised by onCreateDialog; other ids are passed to the superclass.
     */
    final int DIALOG = 1;
    /**
     * Reused for every tap: each click overwrites it with a fresh intent before starting it.
     */
    private Intent intent;

    /**
     * All twelve images share this activity as their click listener, so onClick needs a case for
     * each view id; an image without a case does nothing when tapped.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fs_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView im_for_self = (ImageView)findViewById(R.id.im_for_self);
        im_for_self.setOnClickListener(this);
        ImageView im_for_soul = (ImageView)findViewById(R.id.im_for_soul);
        im_for_soul.setOnClickListener(this);
        ImageView im_for_gur = (ImageView)findViewById(R.id.im_for_gur);
        im_for_gur.setOnClickListener(this);
        ImageView im_for_rep = (ImageView)findViewById(R.id.im_for_rep);
        im_for_rep.setOnClickListener(this);
        ImageView im_for_auto = (ImageView)findViewById(R.id.im_for_auto);
        im_for_auto.setOnClickListener(this);
        ImageView im_for_justmer = (ImageView)findViewById(R.id.im_for_justmer);
        im_for_justmer.setOnClickListener(this);
        ImageView im_for_home = (ImageView)findViewById(R.id.im_for_home);
        im_for_home.setOnClickListener(this);
        ImageView im_for_gar = (ImageView)findViewById(R.id.im_for_gar);
        im_for_gar.setOnClickListener(this);
        ImageView im_for_child = (ImageView)findViewById(R.id.im_for_child);
        im_for_child.setOnClickListener(this);
        ImageView im_for_sport = (ImageView)findViewById(R.id.im_for_sport);
        im_for_sport.setOnClickListener(this);
        ImageView im_for_friends = (ImageView)findViewById(R.id.im_for_friends);
        im_for_friends.setOnClickListener(this);
        ImageView im_for_bis = (ImageView)findViewById(R.id.im_for_bis);
        im_for_bis.setOnClickListener(this);
    }

    /**
     * Overrides every startActivity(Intent) call made from this activity, including those in
     * onClick, so the push-left pair is applied to each forward navigation;
     * overridePendingTransition must follow the start call to take effect.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * Runs the push-right pair after the framework finishes the activity, so leaving uses a
     * different animation pair from entering.
     */
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
    // The cases differ only in rubric id and title; for example, tapping im_for_sport sends
    // trubr_id 2045 with the title "Для здоровья и спорта". A new image needs a case here as well
    // as a listener in onCreate.
    switch (v.getId()){
        case R.id.im_for_self:
        intent = new Intent(this, TRubricsListActivity.class);
        // Long.valueOf parses the id text into a boxed Long, so the receiver has to read this
        // extra as a long, not an int.
        intent.putExtra("trubr_id", Long.valueOf("1997"));
        intent.putExtra("button", "tem_rub");
        intent.putExtra("actionbar", "Для себя");
        startActivity(intent);
            break;
        case R.id.im_for_soul:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("1999"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для души");
            startActivity(intent);
            break;
        case R.id.im_for_gur:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2063"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для гурманов");
            startActivity(intent);
            break;
        case R.id.im_for_rep:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2033"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для ремонта");
            startActivity(intent);
            break;
        case R.id.im_for_auto:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2054"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для авто");
            startActivity(intent);
            break;
        case R.id.im_for_justmer:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2016"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для новобрачных");
            startActivity(intent);
            break;
        case R.id.im_for_home:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2020"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для дома");
            startActivity(intent);
            break;
        case R.id.im_for_gar:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2081"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для дачи и сада");
            startActivity(intent);
            break;
        case R.id.im_for_child:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2058"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для детей");
            startActivity(intent);
            break;
        case R.id.im_for_sport:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2045"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для здоровья и спорта");
            startActivity(intent);
            break;
        case R.id.im_for_friends:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2075"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для друзей");
            startActivity(intent);
            break;
        case R.id.im_for_bis:
            intent = new Intent(this, TRubricsListActivity.class);
            intent.putExtra("trubr_id", Long.valueOf("2069"));
            intent.putExtra("button", "tem_rub");
            intent.putExtra("actionbar", "Для бизнеса");
            startActivity(intent);
            break;
    }
    }

    /**
     * Managed-dialog callback: for DIALOG it builds an alert saying a search query needs at least
     * three characters, with an OK button that only dismisses it.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Ошибка поиска");
            adb.setMessage("Введите не менее 3-х символов");
            adb.setPositiveButton("OK", null);
            return adb.create();
        }
        return super.onCreateDialog(id);
    }
}
