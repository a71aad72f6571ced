package wseemann.media.disconection;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsTheFirstClient() {
        MainActivity activity = start();
        assertEquals("Radio Uno", text(activity, R.id.nombre_radio));
        assertTrue(shown(activity, R.id.twitter) && shown(activity, R.id.arrow_left) && shown(activity, R.id.arrow_right));
        LinearLayout dots = activity.findViewById(R.id.LLPagination);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.pagination_check, shadowOf(((android.widget.ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("TOKEN->").get(0).type);
    }

    @Test
    public void playTogglesTheStreamAndOffCloses() {
        MainActivity activity = start();
        activity.findViewById(R.id.play_pause_boton).performClick();
        pause(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        assertEquals(R.drawable.ic_av_pause_over_video_large_light, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.play_pause_boton)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.play_pause_boton).performClick();
        assertNull(player());
        activity.findViewById(R.id.off_button).performClick();
        assertEquals(wseemann.media.disconection.libs.StreamRadio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
