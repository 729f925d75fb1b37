/*
 * Builds a three-button dialog that offers to call a taxi picked at random from a phone list, and
 * relaunches the host activity after the call ends so the next number can be offered. The
 * constructor takes the list from the caller or, when it is null, reads the active paid taxi
 * phones from the database. The neutral button registers a call-state listener, removes a random
 * number from the list and dials it. When the listener sees the line go idle after being off-hook,
 * it unregisters itself and restarts the host activity's intent with the shortened list. The
 * positive button opens the taxi selection screen instead.
 */
package ru.dorberio.allosetia.mainMenuRubrics.taxiRubric;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import ru.dorberio.allosetia.database.TaxiPaidDataSource;

public class AutoDialDialog {

	private AppCompatActivity activity;
	private String message;
	private MaterialDialog.Builder dialog;
	private TelephonyManager telephonyManager;
	private PhoneStateListener myPhoneStateListener;
	private TaxiPaidDataSource dataSource;
	/**
	 * Numbers still left to dial; each auto dial removes the one it calls, and the remainder
	 * travels in the "phones_array" extra.
	 */
	private ArrayList<String> phones;

	public AutoDialDialog(AppCompatActivity activity, String message, ArrayList<String> phones) {
		this.activity = activity;
		this.message = message;
		this.dialog = onCreateDialog();
		// The data source is opened here only to read the phones, and closed once they are read.
		this.dataSource = new TaxiPaidDataSource(activity);
		this.dataSource.open();
		// A null list means a fresh start; a non-null list is the remainder handed back by an
		// earlier relaunch.
		if (phones == null) {
			this.phones = dataSource.getActivePaidTaxiPhones();

		}
		else this.phones = phones;
		this.dataSource.close();
		telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is only created here; it receives call states only once onNeutral registers
		// it.
		myPhoneStateListener = getPhoneStateListener(telephonyManager);
	}

	public void show() {
		dialog.show();
	}

	private MaterialDialog.Builder onCreateDialog() {

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
		builder.title("Автовызов такси")
				.positiveText("Выбор такси")
				.neutralText("Да")
				.negativeText("Нет")
				.buttonsGravity(GravityEnum.START);

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override

			public void onPositive(MaterialDialog dialog) {
				Intent freeTaxiIntent = new Intent(AutoDialDialog.this.activity, TaxiRubricActivity.class);
				AutoDialDialog.this.activity.startActivity(freeTaxiIntent);
			}

			@Override
			public void onNegative(MaterialDialog dialog) {

			}

			@Override
			public void onNeutral(MaterialDialog dialog) {
				// Registered before dialing so that the coming call's OFFHOOK and then IDLE states
				// are both seen.
				telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				if (AutoDialDialog.this.phones.size() == 0) {
					Toast toast = Toast.makeText(AutoDialDialog.this.activity, "Выберите такси из списка", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Random number among the remaining ones; it is removed so the next auto dial picks another
					int phoneNumberItem = (int) (Math.random() * AutoDialDialog.this.phones.size());
					String phoneNumber = AutoDialDialog.this.phones.get(phoneNumberItem);
					// remove by value drops the first equal string, so a number listed twice stays
					// available once more.
					AutoDialDialog.this.phones.remove(phoneNumber);
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
					// The host is finished before the call starts; the listener later restarts it
					// from its intent.
					AutoDialDialog.this.activity.finish();
					AutoDialDialog.this.activity.startActivity(intent);
				}
			}
		});
		// A null message falls back to the default question.
		if(message == null)
			builder.content("Вызвать такси?");
		else builder.content(this.message);
		return builder;
	}

	private PhoneStateListener getPhoneStateListener(final TelephonyManager telephonyManager) {
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			// Starts at 0, the same value as CALL_STATE_IDLE, so an IDLE report before any call
			// does nothing.
			private int prev_state;

			@Override
			public void onCallStateChanged(int state, String phone_number) {

				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						Log.i("Phone state changed", "RINGING, number: " + phone_number);
						this.prev_state = state;
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						Log.i("Phone state changed", "OFFHOOK");
						this.prev_state = state;
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						Log.i("Phone state changed", "IDLE");
						// Only IDLE after OFFHOOK counts as a finished call; RINGING followed by
						// IDLE, an unanswered incoming call, is ignored.
						if (this.prev_state == TelephonyManager.CALL_STATE_OFFHOOK) {
							telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
							Intent refresh = new Intent(activity.getIntent());
							// With SINGLE_TOP, an activity already on top receives the intent
							// through onNewIntent instead of a new instance being created.
							refresh.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							refresh.putExtra("from", "taxi_auto_dial");
							// Passes the already shortened list, so the next dialog does not offer
							// numbers that were dialed.
							refresh.putStringArrayListExtra("phones_array", phones);
							activity.startActivity(refresh);
							this.prev_state = state;
						}
						break;
					default:
						Log.d("Phone state changed", "Unknown state=" + state);
						break;
				}
			}
		};
		return phoneStateListener;
	}
}
