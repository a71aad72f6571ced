package wseemann.media.disconection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the app on the stand-in server; prints the screen's texts. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        AppTest app = new AppTest();
        app.setUp();
        app.start();
        // Gives the app six seconds to fetch from the local server before the screen's texts are
        // read.
        AppTest.pause(6000);
        for (int id : new int[] {R.id.nombre_radio, R.id.msj, R.id.encuesta_nombre}) {
            System.out.println(app.text(id));
        }
        app.tearDown();
    }
}
