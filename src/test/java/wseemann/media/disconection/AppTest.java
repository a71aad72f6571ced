package wseemann.media.disconection;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.Servidor;
import wseemann.media.disconection.libs.StreamRadio;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as the host would: the stand-in server, Picasso's provider, the bound StreamRadio. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Servidor servidor;
    StreamRadio radio;
    Application app;

    @Before
    public void setUp() {
        servidor = Servidor.start(8080);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dispositivo-1");
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        radio = Robolectric.setupService(StreamRadio.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamRadio.class), radio.onBind(null));
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    /** Launches SplashActivity and follows it into MainActivity, which is returned once bound. */
    MainActivity start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = null;
        for (int i = 0; i < 100 && main == null; i++) {
            pause(50);
            main = shadowOf(app).getNextStartedActivity();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        pause(300);
        return activity;
    }

    /** Lets real time pass for the app's threads, running what they post to the main looper. */
    static void pause(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    MediaPlayer player() {
        return ReflectionHelpers.getField(radio, "player");
    }
}
