/*
 * Bound service that plays one client's stream with a MediaPlayer and reads its ICY track titles
 * over a second connection. play toggles between start and stop, and newConnection swaps the
 * client while keeping the playing state. Each start makes a new player and a new reader thread.
 * The lector field marks the only reader whose titles count, so stop or a restart retires older
 * readers without interrupting them. Titles reach the callback on the main looper.
 */
package wseemann.media.disconection.libs;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import wseemann.media.disconection.Models.Cliente;
import wseemann.media.disconection.interfaces.GetMetadata;

/** Plays the current client's stream and hands its track titles to the callback. */
public class StreamRadio extends Service {
    private MediaPlayer player;
    private Cliente cliente;
    private GetMetadata callBack;
    /** The playing stream's title reader; any other one stops. */
    private volatile Thread lector;

    public class MyBinder extends Binder {
        public StreamRadio getService() {
            return StreamRadio.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public void setCallBack(GetMetadata callBack) {
        this.callBack = callBack;
    }

    /** Switches to cliente; the new stream starts only if one was playing. */
    public void newConnection(Cliente cliente) {
        // This is taken before stop clears player, so a playing radio goes on playing with the new
        // stream.
        boolean playing = player != null;
        stop();
        this.cliente = cliente;
        if (playing) {
            start();
        }
    }

    public boolean play() {
        if (player != null) {
            stop();
        } else {
            start();
        }
        // Returns true when a player now exists; a data source that fails leaves it null, so the
        // result is false.
        return player != null;
    }

    private void start() {
        // cliente must have been set by newConnection before the first play.
        final String stream = cliente.stream;
        player = new MediaPlayer();
        try {
            player.setDataSource(stream);
        } catch (IOException e) {
            Log.e("StreamRadio", stream, e);
            stop();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // onPrepared starts playback once the asynchronous prepare ends, so the caller does not
        // block.
        player.prepareAsync();
        lector = new Thread(new Runnable() {
            @Override
            public void run() {
                readTitles(stream);
            }
        });
        lector.start();
    }

    private void stop() {
        lector = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** ICY metadata: after every icy-metaint bytes of audio, a length byte (x16) and StreamTitle='...'; */
    private void readTitles(String stream) {
        final Thread self = Thread.currentThread();
        try {
            URLConnection con = new URL(stream).openConnection();
            con.setRequestProperty("Icy-MetaData", "1");
            int metaint = con.getHeaderFieldInt("icy-metaint", 0);
            DataInputStream in = new DataInputStream(new BufferedInputStream(con.getInputStream()));
            String last = null;
            // lector is checked only between blocks, so a retired reader may read one more block.
            // When the server sends no icy-metaint, the loop never runs.
            while (metaint > 0 && lector == self) {
                in.readFully(new byte[metaint]);
                // The length byte counts 16-byte units: 2 means 32 bytes of metadata, and 0 means
                // none this round.
                byte[] meta = new byte[in.readUnsignedByte() * 16];
                in.readFully(meta);
                String text = new String(meta, "UTF-8");
                // 13 is the length of StreamTitle='. A missing tag gives -1 + 13 = 12, which the
                // start >= 13 test rejects.
                int start = text.indexOf("StreamTitle='") + 13;
                int end = text.indexOf("';", start);
                if (start >= 13 && end > start && !text.substring(start, end).equals(last)) {
                    final String title = last = text.substring(start, end);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // This is checked again on the main thread, because the stream may
                            // have changed after the title was posted.
                            if (lector == self && callBack != null) {
                                callBack.setMetadata("title=\"" + title + "\",");
                            }
                        }
                    });
                }
            }
            in.close();
        } catch (IOException e) {
            Log.d("StreamRadio", stream, e);
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
