/*
 * Shows a start screen with a remote banner, runs start-up initialization on a background thread
 * and then opens MenuActivity. On each resume, ATLoadData fetches a banner descriptor string, and
 * the descriptor is posted to _imgHandler on the main thread. The handler calls prepare_init,
 * downloads the banner image with DownloadImageTask and wires a tap on the banner to the dialer or
 * the browser. On API 23 and above, prepare_init starts the splash thread only once write access
 * to external storage has been granted. That thread opens the databases, records launch data and
 * waits, then starts MenuActivity and finishes this activity.
 */
package ru.dorberio.allosetia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import ru.dorberio.allosetia.RequestPermission.PermissionDataStorage;
import ru.dorberio.allosetia.advertising.BannersDataSource;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.MTaxiDBHelper;
import ru.dorberio.allosetia.database.UserDataDBHelper;
import ru.dorberio.allosetia.database.UserDataSource;
import ru.dorberio.allosetia.dependences.ATLoadData;

/**
 * Класс стартовой "сплэш" активити.
 * <p/>
 * Показывает стартовый баннер при запуске, после чего запускает основную активити MenuActivity
 */
public class SplashActivity extends Activity {

    public static final String urlallosetia_banner = "http://appsite.example/banner_app/";
    /**
     * Address of the splash banner descriptor. The text it returns is both appended to
     * urlallosetia_banner to form the image address and parsed for the tap action.
     */
    public static final String url_data_banner_splash = urlallosetia_banner + "banner_splash_activity";

    private ImageView im_splashBanner_1;
    private Context context;
    long lastTime;

    /**
     * Milliseconds the splash thread sleeps after doWhileSplash returns, so the screen stays up
     * for initialization time plus this much.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);

        im_splashBanner_1 = (ImageView) findViewById(R.id.im_splashBanner_1);
        context = this;
        // The orientation is reset to unspecified, then mLockScreenRotation pins the one the
        // screen currently has, so a rotation during the splash does not recreate the activity and
        // run onCreate again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mLockScreenRotation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the one after the permission dialog closes, so the
        // descriptor is fetched again and prepare_init is reached again through the handler.
        new ATLoadData(new ATLoadData.CallBack<String>() {
            @Override
            public void sync(String data) {
                //метод выполняется в UI потоке
                Message msg = new Message();
                Bundle a = new Bundle();
                a.putString("val", data);
                msg.setData(a);
                // async returns its input unchanged, so the fetched descriptor arrives here and is
                // forwarded under the bundle key "val".
                _imgHandler.sendMessage(msg);
            }
            @Override
            public String async(String data) {
                //возвращаем то же значение что и на входе
                return data;
            }
        }).execute(url_data_banner_splash);
    }

    // Получает данные стартового баннера, загружает его картинку и запускает инициализацию
    Handler _imgHandler = new Handler(Looper.getMainLooper()) {
        // Handles messages on the main looper, so touching views and starting AsyncTasks here is
        // allowed.
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);


            // Called before the image download starts, so the splash timer and initialization
            // never wait for the banner, and a failure in the rest of this method does not stop
            // the move to MenuActivity.
            prepare_init();

            try {
                long currentTime = new Date().getTime();

                final String bannerValue = inputMessage.getData().getString("val", null);
                // The whole descriptor, including any "|" segments, is appended to the base
                // address to form the image URL.
                String url = urlallosetia_banner + bannerValue;

                // The bitmap passes through async untouched, and sync shows it on the main thread;
                // a failed download delivers null, which leaves the view without an image.
                DownloadImageTask dit = new DownloadImageTask(new ATLoadData.CallBack<Bitmap>() {
                    @Override
                    public Bitmap async(Bitmap data) {
                        //возвращаем то же значение что и на входе
                        return data;
                    }

                    @Override
                    public void sync(Bitmap finalData) {
                        //finalData - то что возвращается из метода async
                        //метод выполняется в UI потоке
                        im_splashBanner_1.setImageBitmap(finalData);
                    }
                });

                dit.execute(url);

                im_splashBanner_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only the first "|" segment drives the tap, and it is split at its
                            // first ":" only. For example, "tel:100|b" gives ["tel", "100"] and
                            // opens the dialer with 100, and the limit of 2 keeps later colons of
                            // a link address inside the target. A segment without ":" or with
                            // another prefix does nothing.
                            String[] info = bannerValue.split("\\|");

                            String[] parts = info[0].split(":", 2);
                            if (parts.length == 2) {
                                String phone_or_url = parts[1];
                                if (parts[0].equals("tel")) {
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone_or_url, null));
                                    startActivity(callIntent);
                                } else if (parts[0].equals("link")) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(phone_or_url));
                                    startActivity(browserIntent);
                                }
                            }

                        } catch (Exception e) {
                            // Any error while parsing or starting the intent is only printed, so
                            // the tap simply has no effect.
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Builds the splash thread but starts it only when the permission check allows. Each start
     * leads, through the finally block, to MenuActivity and to finishing this activity.
     */
    public void prepare_init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        final Boolean spl = prefs.getBoolean("isSplashEnabled", true);

        // Start lengthy operation in a background thread
        Thread mSplashThread = new Thread() {
            @Override
            public void run() {
                int wait = 0;

                try {
                    super.run();

                    doWhileSplash();

                    sleep(SPLASH_DISPLAY_LENGTH);

                } catch (Exception e) {
                    System.out.println("EXc=" + e);
                } finally {
                    // Run next activity
                        Intent intent = new Intent(SplashActivity.this,
                                MenuActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();

                }

            }


        };

        // When access is missing, the permission is requested and no thread starts in this call.
        // After a grant, the next onResume passes through here again and starts the thread; a
        // denial closes the activity in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            // спрашиваем у пользователя разрешено ли доступ к записи на сдкарту
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Returns true when the user has already refused once, and only then is the
                // explanation toast shown before asking again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // объясняем пользователю, зачем нужно разрешение
                    Toast.makeText(getBaseContext(), getString(R.string.request_permission), Toast.LENGTH_LONG).show();
                }
                final String[] REQUEST_PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(REQUEST_PERMISSIONS, PermissionDataStorage.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            } else {
                mSplashThread.start();


            }
        }
        // если девайс работает на версии ниже 6, то просто запускаем Thread с экраном сплеша
        else {
            mSplashThread.start();
        }
    }


    /**
     * Downloads and decodes one image off the main thread and hands the result to a CallBack:
     * async runs in the background, and sync runs on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ATLoadData.CallBack<Bitmap> callBack = null;

        public DownloadImageTask(ATLoadData.CallBack<Bitmap> callBack) {
            this.callBack = callBack;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Whatever async returns becomes the argument of onPostExecute, which gives it to sync
            // on the main thread.
            return callBack.async(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            callBack.sync(result);
        }
    }

    /**
     * Pins the activity to the orientation it currently has. Configurations other than landscape
     * or portrait leave the unspecified setting from onCreate in place.
     */
    private void mLockScreenRotation() {
        // Stop screen orientation change during an activity.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Above API 9, sensor landscape allows either landscape side; older versions get
                // the single fixed landscape orientation.
                if (Build.VERSION.SDK_INT > 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait is pinned to the plain upright orientation only.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionDataStorage.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty result array counts as a denial, the same as a refused grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // the activity resumes by itself once the dialog closes, and onResume goes on from there
                } else {
                    // A denial shows the reason and closes the activity without ever reaching
                    // MenuActivity.
                    Toast.makeText(getBaseContext(), getString(R.string.request_permission), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Synchronized on the activity, so splash threads started by repeated prepare_init calls run
     * this one at a time. Each run still counts a launch.
     */
    private synchronized void doWhileSplash() {

        AllOsetiaDBHelper allOsetiaDBHelper = AllOsetiaDBHelper.getInstance(context);
        allOsetiaDBHelper.openDataBase();
        UserDataDBHelper userDataDBHelper = UserDataDBHelper.getInstance(context);
        userDataDBHelper.openDataBase();
        MTaxiDBHelper mTaxiDBHelper = MTaxiDBHelper.getInstance(context);
        mTaxiDBHelper.openDataBase();
        // The global ImageLoader is initialized here, before MenuActivity is started.
        ImageLoaderConfiguration imLoaderConfig = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(imLoaderConfig);
        BannersDataSource bannerds = BannersDataSource.getInstance(context);
        // If the current banner XML cannot be loaded, the bundled initial banners are copied, the
        // load is retried and the banner XML source is registered in Options. When the first load
        // succeeds, this block is skipped.
        if (!bannerds.initCurrentXML()) {
            bannerds.copyInitialBanners();
            bannerds.initCurrentXML();
            Options.getInstance(context).addXmlSourceName(BannersDataSource.XML_SOURCE);
        }

        UserDataSource uds = new UserDataSource(UserDataDBHelper.getInstance(context));
        // Records the installation date, increments the "numLaunches" counter that StatJSONObject
        // reports as "launches", and stores the device id.
        uds.addInstallationDate(context);
        uds.updateLaunches("numLaunches");
        uds.addDeviceId(context);


    }

}
