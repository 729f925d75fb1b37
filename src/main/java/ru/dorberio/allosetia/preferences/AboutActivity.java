/*
 * Shows a four-row menu list whose taps send a new-organization e-mail intent, open an E-mail/SMS
 * chooser dialog for sharing the store link, send an e-mail intent to the developer, or open
 * InfoActivity. Every launch in this class goes through the overridden startActivity. It catches
 * ActivityNotFoundException and plays the slide-left animation only after a launch succeeds. Back
 * navigation plays the slide-right pair. The chooser is built by onCreateDialog for
 * IDD_EMAIL_OR_SMS and hands off to sendEmail or sendSms according to the label picked.
 */
package ru.dorberio.allosetia.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.dorberio.allosetia.R;

public class AboutActivity extends AppCompatActivity {

    private Context context;
    /**
     * Labels for the list rows; onItemClick branches on the row position, so this order must stay
     * in step with positions 0 to 3 there.
     */
    private String[] names = {"Добавить организацию", "Отправить приглашение",
            "Написать разработчику", "Сведения"};
    /**
     * Dialog id passed to showDialog and checked in onCreateDialog; any other id produces no
     * dialog.
     */
    private final int IDD_EMAIL_OR_SMS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // Kept so the anonymous click listener can build the InfoActivity intent with this
        // activity as its context.
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lv = (ListView) findViewById(R.id.prefListView);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, names);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Position", "itemClick: position = " + position + ", id = " + id);
                // Position 0 composes an e-mail with a fixed recipient and subject; the
                // message/rfc822 type asks for apps that handle mail.
                if(position == 0) {
                    String[] emailString = new String[] {"info@company.example"};
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, emailString);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Новая организация");
                    startActivity(intent);
                } else if(position == 1) {
                    // showDialog calls onCreateDialog the first time this id is shown and reuses
                    // that dialog on later taps.
                    showDialog(IDD_EMAIL_OR_SMS);
                } else if(position == 2) {
                    String[] emailString = new String[] {"developer@mail.example"};
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, emailString);
                    startActivity(intent);
                } else if(position == 3) {
                    Intent intent = new Intent(context, InfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        lv.setAdapter(adapter);



    }

    @Override
    public void startActivity(Intent intent) {
        // With no mail or SMS app the tap does nothing, as in sendEmail.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        // Reached only when the launch succeeded, so a tap with no handling app plays no animation
        // either.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right pair is set after the activity starts finishing, so it replaces the
        // default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }




    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == IDD_EMAIL_OR_SMS) {

            final String[] choice = new String[]{"E-mail", "SMS"};

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Send by");

            ad.setItems(choice, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Matches by label text, so changing the "E-mail" string in choice without
                    // changing this test would send every pick to sendSms.
                    if (choice[which].equals("E-mail")) {

                        sendEmail();

                    } else {

                        sendSms();
                    }
                }

            });

            return ad.create();

        } else {

            return null;
        }
    }

    private void sendEmail() {

        String message = "https://play.google.com/store/apps/details?id=ru.dorberio.allosetia";
        String title = "Приглашение на скачивание справочника 'Вся осетия'";

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT,   message);

        PackageManager packageManager = getPackageManager();
        // A count of matching activities, not a flag; only zero is tested below.
        int isIntentSafe = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size();

        // No application can handle the e-mail intent
        if (isIntentSafe == 0) {

            return;

        }

        startActivity(i);
    }

    /**
     * Opens a messaging app with the store link prefilled through the "sms_body" extra. Unlike
     * sendEmail, it does not check for a resolving activity first; startActivity drops it then.
     */
    private void sendSms() {

        String messageBody = "https://play.google.com/store/apps/details?id=ru.dorberio.allosetia";

        Intent sms_intent = new Intent(Intent.ACTION_VIEW);
        sms_intent.setType("vnd.android-dir/mms-sms");
        sms_intent.putExtra("sms_body", messageBody);

        startActivity(sms_intent);
         }

}
