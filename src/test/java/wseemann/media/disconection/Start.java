package wseemann.media.disconection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the app on the stand-in server; prints the screen's texts, saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        AppTest app = new AppTest();
        app.setUp();
        app.start();
        AppTest.pause(6000);
        for (int id : new int[] {R.id.nombre_radio, R.id.msj, R.id.encuesta_nombre}) {
            System.out.println(app.text(id));
        }
        View screen = app.a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
        app.tearDown();
    }
}
