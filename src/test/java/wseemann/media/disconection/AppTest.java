/*
 * Robolectric tests that drive the app end to end against a new Servidor for each test. setUp
 * points the song search at that server, registers three stream URLs with the MediaPlayer shadow
 * and binds the real StreamRadio service. start runs the splash, then runs MainActivity from the
 * intent the splash launched. Api works on real threads, so pause lets real time pass while idling
 * the main looper so that posted callbacks run. Helpers read views, the service's player and the
 * survey rows.
 */
package wseemann.media.disconection;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.*;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.concurrent.locks.LockSupport;

import server.Servidor;
import wseemann.media.disconection.libs.StreamRadio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app as the host runs it, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Servidor servidor;
    StreamRadio radio;
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        // Api.ITUNES is read once, when Api initializes, so this property has to be set before any
        // use of Api.
        System.setProperty("itunes", Servidor.BASE + "search");
        servidor = new Servidor();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        for (int i = 1; i <= 3; i++) {
            // The MediaPlayer shadow rejects a data source with no registered media info, so
            // stream/1 to stream/3 are registered here.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Servidor.BASE + "stream/" + i), new ShadowMediaPlayer.MediaInfo());
        }
        radio = Robolectric.setupService(StreamRadio.class);
        // bindService from the activity then receives this radio's binder, so the tests can
        // inspect its player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamRadio.class), radio.onBind(null));
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Gives the splash's fetch thread time to answer and post its callback, which starts
        // MainActivity.
        pause(1000);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        a = controller.get();
        pause(500);
    }

    /** Real time for the app's threads, and the main looper runs what they post. */
    static void pause(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // The paused main looper runs posted tasks only when idled, while Api's threads need
            // real time; each pass advances both by 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10000000);
        }
    }

    void waitText(int id, String expected) {
        // Polls up to 120 times at 50 ms each, about 6 s, then asserts, so a failure reports the
        // last text seen.
        for (int i = 0; i < 120 && !text(id).equals(expected); i++) {
            pause(50);
        }
        assertEquals(expected, text(id));
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int drawable(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    MediaPlayer player() {
        // Reads StreamRadio's private player field; null means the stream is stopped.
        return ReflectionHelpers.getField(radio, "player");
    }

    void click(int id) {
        a.findViewById(id).performClick();
        pause(300);
    }

    @Test
    public void startShowsTheFirstClient() {
        start();
        assertEquals("Radio Uno", text(R.id.nombre_radio));
        assertTrue(shown(R.id.twitter) && shown(R.id.arrow_left));
        ViewGroup dots = a.findViewById(R.id.LLPagination);
        // There are three dots, one per client in the list, and the first is marked current.
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.pagination_check, drawable(dots.getChildAt(0)));
        // The next started activity after MainActivity is the battery-optimization request.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void playTogglesTheStreamAndOffCloses() {
        start();
        click(R.id.play_pause_boton);
        // The first click builds a player, which then reaches STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        assertEquals(R.drawable.ic_av_pause_over_video_large_light, drawable(a.findViewById(R.id.play_pause_boton)));
        click(R.id.play_pause_boton);
        // The second click releases the player and clears the field.
        assertNull(player());
        click(R.id.off_button);
        assertEquals(StreamRadio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
        controller.destroy();
        // After destroy, the activity is unbound and its three timers are cancelled;
        // Timer.schedule throws IllegalStateException on a cancelled timer.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(a));
        for (Timer timer : new Timer[] {a.timer_mensaje, a.timer_mensaje_change, a.timer_bg}) {
            assertThrows(IllegalStateException.class, () -> timer.schedule(null, 0));
        }
    }

    @Test
    public void arrowsAndSwipesChangeClientWithinTheEnds() {
        start();
        // Left at the first client stays on the first client.
        click(R.id.arrow_left);
        assertEquals("Radio Uno", text(R.id.nombre_radio));
        click(R.id.play_pause_boton);
        // A left swipe moves to the next client. Playing was on, so the service reconnects to
        // stream/2.
        swipe(-300);
        assertEquals("Radio Dos", text(R.id.nombre_radio));
        assertFalse(shown(R.id.twitter) || shown(R.id.youtube));
        assertEquals(R.drawable.pagination_check, drawable(((ViewGroup) a.findViewById(R.id.LLPagination)).getChildAt(1)));
        assertEquals(DataSource.toDataSource(Servidor.BASE + "stream/2"), shadowOf(player()).getDataSource());
        click(R.id.arrow_right);
        // Two right clicks from the second client stop at the third, which is the last.
        click(R.id.arrow_right);
        assertEquals("Radio Tres", text(R.id.nombre_radio));
        swipe(300);
        assertEquals("Radio Dos", text(R.id.nombre_radio));
    }

    @Test
    public void arrowsAndPlayBeforeTheServiceBinds() {
        // The bind never completes, so play and the arrows run with no service, and the arrow must
        // still change the client.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, StreamRadio.class));
        start();
        click(R.id.play_pause_boton);
        click(R.id.arrow_right);
        assertEquals("Radio Dos", text(R.id.nombre_radio));
    }

    void swipe(int dx) {
        View bg = a.findViewById(R.id.bg);
        // Down, move and up are sent 20 ms apart. dx 300 over 40 ms is far above the listener's
        // 100 px and 100 px/s bounds, with no vertical movement.
        bg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        bg.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 100, 0));
        bg.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 400 + dx, 100, 0));
        pause(300);
    }

    @Test
    public void socialIconsOpenTheirLinks() {
        start();
        shadowOf(app).clearNextStartedActivities();
        click(R.id.facebook);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://facebook.com/uno", intent.getDataString());
        // The Facebook app is not installed here, so the intent names no package.
        assertNull(intent.getPackage());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing the Instagram package makes the next intent target it.
        shadowOf(app.getPackageManager()).installPackage(instagram);
        click(R.id.instagram);
        assertEquals(instagram.packageName, shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        start();
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(2);
        assertEquals(2, ((AudioManager) a.getSystemService(Application.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void eachClientShownIsRecorded() {
        start();
        click(R.id.arrow_right);
        // Start records client 1 and the arrow records client 2, once each.
        assertEquals(1, servidor.audios(1));
        assertEquals(1, servidor.audios(2));
    }

    @Test
    public void startWithTheServerDownSaysSoAndCloses() {
        // Stopping the server first makes the clientes request fail, so the splash shows a toast
        // and finishes without starting anything.
        servidor.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pause(1000);
        assertTrue(splash.isFinishing());
        assertEquals("No se pudo conectar con el servidor", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messagesRotateForTheClientOnScreen() {
        start();
        waitText(R.id.msj, "¡Bienvenidos!");
        waitText(R.id.msj, "Escuchanos todo el día");
        click(R.id.arrow_right);
        waitText(R.id.msj, "Sorteos los viernes");
        click(R.id.arrow_right);
        // After moving to the third client, the message line is expected to be empty 5.5 s later.
        pause(5500);
        assertEquals("", text(R.id.msj));
    }

    RecyclerView options() {
        RecyclerView list = a.fragment.getView().findViewById(R.id.list_rv);
        // No real layout pass runs here, so measure and layout force the RecyclerView to create
        // its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    void tap(int option) {
        options().getChildAt(option).performClick();
        pause(500);
    }

    String percent(int option) {
        return ((TextView) options().getChildAt(option).findViewById(R.id.porcentaje)).getText().toString();
    }

    @Test
    public void surveyShowsUnderThePlayer() {
        start();
        assertEquals("¿Qué música preferís?", text(R.id.encuesta_nombre));
        assertEquals(3, options().getChildCount());
        // Before a vote, no row shows a percentage and the close button is hidden.
        assertEquals("", percent(0));
        assertFalse(shown(R.id.close_encuesta));
    }

    @Test
    public void voteShowsTheResultsOnceAndCloses() {
        start();
        tap(0);
        // The vote showed a progress dialog, which has been dismissed.
        assertTrue(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertEquals("100%", percent(0));
        assertTrue(shown(R.id.close_encuesta));
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(1);
        // A second tap opens no dialog, because the survey takes only one vote.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        pause(500);
        // The results and the close button survive a pause and resume.
        assertTrue(shown(R.id.close_encuesta));
        click(R.id.close_encuesta);
        assertEquals(View.GONE, a.fragment.getView().getVisibility());
    }

    void email(String email) {
        // On a contest survey, option 1 opens the email prompt; the text goes into its EditText
        // and Votar is pressed.
        tap(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pause(500);
    }

    @Test
    public void contestVotesWithAValidEmail() {
        servidor.setTipo("concurso");
        start();
        // A valid address votes, and option 1 then shows 100%.
        email("ana@example.com");
        assertEquals("100%", percent(1));
    }

    @Test
    public void contestWithoutAValidEmailVotesNothing() {
        servidor.setTipo("concurso");
        start();
        email("");
        assertEquals("Email no válido: no se votó", ShadowToast.getTextOfLatestToast());
        // An empty address sends nothing: no progress dialog appears and the close button stays
        // hidden.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(shown(R.id.close_encuesta));
    }

    @Test
    public void dismissOptionHidesTheSurveyForGood() {
        start();
        // Option 2 hides the survey. After pause and resume the same fragment stays, so no new
        // survey replaces it.
        tap(2);
        Fragment hidden = a.fragment;
        assertEquals(View.GONE, hidden.getView().getVisibility());
        controller.pause().resume();
        pause(500);
        assertSame(hidden, a.fragment);
    }

    @Test
    public void noSurveyShowsNothing() {
        servidor.sinEncuesta();
        start();
        // With no survey on the server, no survey fragment is made.
        assertNull(a.fragment);
    }

    @Test
    public void trackTitleAndCoverFollowTheStream() {
        start();
        click(R.id.play_pause_boton);
        // The title from the stream's metadata is expected on the track line.
        waitText(R.id.track_name, "Los Cometas - Luna de Papel");
        pause(300);
        // The song search's artwork URL is stored as the client's cover, in its 1024x1024bb size.
        assertEquals(Servidor.BASE + "img/art/1/1024x1024bb.png", a.clientes.get(0).cover);
        a.startBg();
        pause(300);
        assertEquals("COVER", a.bg_type);
        // Metadata is fed in by hand here; the test then expects the track line to show the stated
        // title.
        a.setMetadata("StreamTitle='Otro - Tema';");
        waitText(R.id.track_name, "Ana Ríos - Camino al Sur");
    }

    @Test
    public void unknownTrackKeepsTheLogo() {
        start();
        click(R.id.arrow_right);
        click(R.id.play_pause_boton);
        waitText(R.id.track_name, "Nadie - Tema Desconocido");
        pause(300);
        a.startBg();
        pause(300);
        // A title with no search hit leaves cover empty and the background DEFAULT.
        assertEquals("", a.clientes.get(1).cover);
        assertEquals("DEFAULT", a.bg_type);
    }
}
