/*
 * Plays a list of radio stations passed in the launch intent, one at a time. `position` selects
 * the current station, and swipes or the arrows move it. For each station, newClient redraws the
 * logo, background, social links and name, then restarts two sets of timers: one fetches messages
 * every minute and rotates them every 5 s, the other alternates logo and album cover every 8 s.
 * The bound StreamRadio service plays the stream and reports track metadata. That metadata is
 * parsed into a cover lookup whose URL changeBg later shows. On resume, a survey is fetched and
 * shown in an EncuestaFragment, and votes are sent back from the fragment's callbacks.
 */
package wseemann.media.disconection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import wseemann.media.disconection.Models.Cliente;
import wseemann.media.disconection.Models.Encuesta;
import wseemann.media.disconection.Models.EncuestaItem;
import wseemann.media.disconection.Models.Mensaje;
import wseemann.media.disconection.Models.Player;
import wseemann.media.disconection.interfaces.GetEmailConcurso;
import wseemann.media.disconection.interfaces.GetMensajes;
import wseemann.media.disconection.interfaces.GetMetadata;
import wseemann.media.disconection.interfaces.SetEncuesta;
import wseemann.media.disconection.libs.Alert;
import wseemann.media.disconection.libs.BaseAudioRecord;
import wseemann.media.disconection.libs.OnSwipeTouchListener;
import wseemann.media.disconection.libs.SocialMedia;
import wseemann.media.disconection.libs.StreamRadio;

public class MainActivity extends FragmentActivity implements GetMensajes, ServiceConnection, SetEncuesta  ,GetEmailConcurso,EncuestaFragment.OnListFragmentInteractionListener,GetMetadata {
       /**
        * Null until onServiceConnected and again after onServiceDisconnected, so every use checks
        * it first.
        */
       public StreamRadio radio;
       Intent intent;
       /**
        * Must hold at least one station, because onCreate reads index 0.
        */
       ArrayList<Cliente> clientes;
       RelativeLayout background;
       ImageView off_button,play_pause_boton, arrow_left, arrow_right;
       private PowerManager.WakeLock cpuLock;
       private PowerManager.WakeLock wakeLock;
       private WifiManager.WifiLock wifiLock;
       TextView track;
       LinearLayout fm_bottom;
       LinearLayout pagination;
       SeekBar volumeBar;
       Timer timer_mensaje = new Timer();
       Timer timer_mensaje_change = new Timer();
       Timer timer_bg = new Timer();
       EncuestaFragment fragment;
       Encuesta encuesta;
       Alert alert;
       private Animation animation_in;
       Rect displayRectangle;
       ImageView bg;
       /**
        * Index of the current station, kept between 0 and clientes.size() - 1 by prevChannel and
        * nextChannel.
        */
       int position = 0;
       TextView encuesta_close;
       /**
        * Either "DEFAULT" (logo shown) or "COVER" (album cover shown); changeBg flips it on each
        * tick.
        */
       String bg_type = "DEFAULT";
    /**
     * Kept in a field because Picasso holds Target objects only weakly, and a local target could
     * be collected before the bitmap arrives.
     */
    private Target mTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The loaded station background fills the whole layout behind the logo.
            background.setBackground(new BitmapDrawable(bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

        View.OnClickListener offListener = new View.OnClickListener() {
                public void onClick(View view) {
                // Stops the service before finishing so playback does not outlive the activity.
                stopService(intent);
                finish();
                }
        };

    View.OnClickListener playListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The return value of radio.play() picks the icon: true shows the pause icon, while
            // false, or no bound service, shows play.
            if(radio != null && radio.play()){
                play_pause_boton.setImageResource(R.drawable.ic_av_pause_over_video_large_light);
            } else {
                play_pause_boton.setImageResource(R.drawable.ic_av_play_over_video_large_light);
            }
        }
    };

    View.OnClickListener prevChannel = new View.OnClickListener() {
        public void onClick(View view) {
            prevChannel();
        }
    };

    View.OnClickListener nextChannel = new View.OnClickListener() {
        public void onClick(View view) {
            nextChannel();
        }
    };
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.main_activity);
                clientes= (ArrayList<Cliente>)this.getIntent().getSerializableExtra("clientes");
                background = findViewById(R.id.backgroundGrid);
                bg = findViewById(R.id.bg);
                fm_bottom = findViewById(R.id.LLAudios);
                track = findViewById(R.id.track_name);
                volumeBar = findViewById(R.id.seekBar);
                pagination = findViewById(R.id.LLPagination);
                arrow_left = findViewById(R.id.arrow_left);
                arrow_right = findViewById(R.id.arrow_right);
                off_button=findViewById(R.id.off_button);
                off_button.setOnClickListener(offListener);
                play_pause_boton=findViewById(R.id.play_pause_boton);
                play_pause_boton.setOnClickListener(playListener);
                // Swiping right goes back a station and swiping left goes forward, mirroring the
                // arrow buttons.
                bg.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
                    public void onSwipeRight() {
                        prevChannel();
                    }
                    public void onSwipeLeft() {
                        nextChannel();
                    }
                });
                // The visible display frame is measured here, before newClient, which sizes the
                // logo from it.
                displayRectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                newClient(clientes.get(position));

                // Dots and arrows only make sense with more than one station; a single station
                // hides both arrows.
                if (clientes.size() > 1) {
                   createPagination(clientes.size(),position);
                   arrow_left.setOnClickListener(prevChannel);
                   arrow_right.setOnClickListener(nextChannel);
                } else {
                    arrow_left.setVisibility(View.GONE);
                    arrow_right.setVisibility(View.GONE);
                }
            // On API 23 and later, asks the user to exempt the app from battery optimization, but
            // only if it is not already exempt.
            if (Build.VERSION.SDK_INT >= 23) {
                 Intent intent = new Intent();
                 String packageName = getPackageName();

                 PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                 if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                     intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                     intent.setData(Uri.parse("package:" + packageName));
                     startActivity(intent);
                 }
            }
        final AudioManager audioManager = (AudioManager)
                getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

         // The bar's range matches the music stream's own steps, so progress maps directly to a
         // volume index.
         volumeBar.setMax(maxVolume);
         volumeBar.setProgress(curVolume);

         volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Flags of 0 change the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
            }
        });
        // The instance-id result is only logged; nothing here keeps the token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TOKEN->", "getInstanceId failed", task.getException());
                            return;
                        }
                        Log.d("TOKEN->", "Token received");

                    }
                });
                // Subscribes this install to the "app" messaging topic; the outcome is only
                // logged.
                FirebaseMessaging.getInstance().subscribeToTopic("app").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                           Log.d("TOPIC","BAD");
                        } else {
                            Log.d("TOPIC","OK");
                        }
                    }
                });
        }


     /**
      * Switches the whole screen to one station. It resets the rotation state and views that
      * earlier stations may have changed, then restarts the message and background timers for the
      * new station.
      */
     private void newClient(Cliente cliente){
         // Resets the rotation so the next changeBg tick starts from the logo.
         bg_type = "DEFAULT";
         bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
         // The logo takes 80% of the visible width; for example, a 1080 px frame gives an 864 px
         // wide logo.
         bg.getLayoutParams().width = (int) (displayRectangle.width()*0.8f);
         Picasso.get().load(cliente.logo).into(bg);
         Picasso.get().load(cliente.bg).into(mTarget);
         final SocialMedia sm  = new SocialMedia(cliente.facebook_link,cliente.instagram_link,cliente.twitter_link,cliente.youtube_link);
         ImageView facebook = findViewById(R.id.facebook);
         ImageView twitter = findViewById(R.id.twitter);
         ImageView youtube = findViewById(R.id.youtube);
         ImageView  instagram= findViewById(R.id.instagram);
         // All icons are made visible first because a previous station may have hidden some; the
         // checks below then hide those without a link.
         facebook.setVisibility(View.VISIBLE);
         twitter.setVisibility(View.VISIBLE);
         youtube.setVisibility(View.VISIBLE);
         instagram.setVisibility(View.VISIBLE);
         if (cliente.facebook_link == null  || cliente.facebook_link.equals("")) {
             facebook.setVisibility(View.GONE);
         }

         if (cliente.twitter_link == null || cliente.twitter_link.equals("")){
             twitter.setVisibility(View.GONE);
         }

         if (cliente.youtube_link == null || cliente.youtube_link.equals("")){
             youtube.setVisibility(View.GONE);
         }

         if (cliente.instagram_link == null || cliente.instagram_link.equals("")) {
             instagram.setVisibility(View.GONE);
         }

         facebook.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 startActivity(sm.getOpenFacebookIntent(MainActivity.this.getApplicationContext()));
             }
         });
         twitter.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 startActivity(sm.getOpenTwitterIntent(MainActivity.this.getApplicationContext()));
             }
         });

         youtube.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 startActivity(sm.getOpenYouTubeIntent(MainActivity.this.getApplicationContext()));
             }
         });
         instagram.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 startActivity(sm.getOpenInstagramIntent(MainActivity.this.getApplicationContext()));
             }
         });
         TextView nombre_radio = findViewById(R.id.nombre_radio);
         nombre_radio.setText(cliente.nombre_radio);
         this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
         // A new BaseAudioRecord is built for each station and started at once.
         BaseAudioRecord bar = new BaseAudioRecord(this,cliente);
         bar.inicioAudio();
         // Clears the previous station's track name until new metadata arrives.
         track.setText("");
         startMensaje();
         startBg();
     }

    @Override
    public void onResume(){
        super.onResume();
        // Passes this activity, which implements SetEncuesta, so an available survey comes back
        // through setEncuesta on every resume.
        Encuesta.GetEncuesta(this,getApplicationContext());
    }



        private void prevChannel(){

            // Clamped at 0: from position 0 this reloads the same first station instead of
            // wrapping round.
            position--;
            if (position < 0) {
                position = 0;
            }
            createPagination(clientes.size(),position);
            newClient(clientes.get(position));
            // radio is set only once the service binds; until then onServiceConnected connects the
            // client at position.
            if (radio != null) {
                // Until the service binds, onServiceConnected connects whichever station position
                // points to.
                radio.newConnection(clientes.get(position));
            }

        }

        private void nextChannel(){
            position++;
            // Clamped at the end: with 3 stations at position 2, position becomes 3 and then
            // returns to 2.
            if (position == clientes.size()) {
                position = clientes.size() - 1;
            }
            createPagination(clientes.size(),position);
            newClient(clientes.get(position));
            if (radio != null) {
                radio.newConnection(clientes.get(position));
            }

        }


        @Override
        protected void onStart() {
                super.onStart();
                intent= new Intent(this, StreamRadio.class);
                // Binding starts the service if needed; the connection callbacks below set and
                // clear radio.
                bindService(intent, this, BIND_AUTO_CREATE);
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Timers run on their own threads, so they are cancelled before the activity goes
                // away.
                timer_mensaje.cancel();
                timer_mensaje_change.cancel();
                timer_bg.cancel();
                unbindService(this);
        }

         @Override
         public void onServiceConnected(ComponentName name, IBinder service) {
                 radio = ((StreamRadio.MyBinder) service).getService();
                 // Registers this activity with the service as its callback, then connects the
                 // current station.
                 radio.setCallBack(this);
                 radio.newConnection(clientes.get(position));
         }
        @Override
        public void onServiceDisconnected(ComponentName name) {
                 radio = null;
        }




    /**
     * Messages for the current station, replaced wholesale by SetMensajes and read in turn by
     * Changemensaje.
     */
    ArrayList<String> mensaje = new ArrayList<String>();
    /**
     * Index of the next message to show; Changemensaje wraps it when it passes the end of the
     * list.
     */
    int pos_msj = 0;

    private void startMensaje(){
        // Clears the previous station's messages and text first, so none of them flash while the
        // first fetch is pending.
        cleanMensaje();
        // A cancelled Timer cannot be scheduled again, so the old pair is cancelled and replaced
        // with fresh ones.
        if(timer_mensaje != null && timer_mensaje_change != null){
            timer_mensaje.cancel();
            timer_mensaje_change.cancel();
        }
        timer_mensaje = new Timer();
        timer_mensaje_change = new Timer();
        timer_mensaje.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Reads position on each run, so the fetch follows the station currently shown; it
                // repeats every 60000 ms starting immediately.
                Mensaje.Getmensajes(MainActivity.this,clientes.get(position));
            }
        }, 0, 60000);

        timer_mensaje_change.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs off the UI thread, so the view update is posted to it; messages
                // rotate every 5000 ms.
                MainActivity.this.runOnUiThread(Accion_mensaje);
            }
        }, 0, 5000);
    }
    /**
     * Replaces any running background timer so only one logo/cover rotation runs, ticking every
     * 8000 ms on the UI thread.
     */
    public void startBg(){
         if (timer_bg != null) {
             timer_bg.cancel();
         }
        timer_bg = new Timer();
        timer_bg.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(Accion_bg);
            }
        }, 0, 8000);
    }
     private void changeBg(){

        // A cover is shown only when the current state is the logo and the station has a cover URL
        // (setCover supplies one); otherwise the branch below returns to the logo.
        if (bg_type == "DEFAULT" && clientes.get(position).cover != "" && !clientes.get(position).cover.isEmpty() ){
            bg_type = "COVER";
            Picasso.get().load(clientes.get(position).cover).into(bg, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // On load, the cover fades in from transparent over 300 ms.
                    bg.setAlpha(0.0f);
                    bg.animate().setDuration(300).alpha(1.0f).start();
                 }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            bg_type = "DEFAULT";
            Picasso.get().load(clientes.get(position).logo).into(bg, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // With no cover, the logo is simply reloaded every tick and no fade runs.
                    if (clientes.get(position).cover != "" && !clientes.get(position).cover.isEmpty()){
                        bg.setAlpha(0.0f);
                        bg.animate().setDuration(300).alpha(1.0f).start();
                    }

                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

     private void cleanMensaje(){
        // A new list, not a cleared one, so any list handed over by SetMensajes is left untouched.
        mensaje = new ArrayList<String>();
            ((TextView)findViewById(R.id.msj)).setText("");
        }

    private Runnable Accion_mensaje = new Runnable(){
        @Override
        public void run() {
            Changemensaje();
        }
    };

    private Runnable Accion_bg = new Runnable(){
        @Override
        public void run() {
            changeBg();
        }
    };

    private void Changemensaje(){
        TextView textView = findViewById(R.id.msj);
        if(mensaje.size() > 0){

            // Wraps after the last message or after a shorter list arrives; for example, with 3
            // messages and pos_msj 3, it shows index 0.
            if(pos_msj >= mensaje.size()){
                pos_msj = 0;
            }
            textView.setText(mensaje.get(pos_msj));
            // The fade-in is loaded again on each change and replays on the text view.
            animation_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            textView.startAnimation(animation_in);
            pos_msj++;
        }
    }
    @Override
    public void SetMensajes(ArrayList<String> mensaje) {
        // Takes the list as given; Changemensaje reads it on the next 5 s tick.
        this.mensaje = mensaje;
    }

    @Override
    public void setEncuesta(Encuesta encuesta,Boolean showResult) {
        this.encuesta = encuesta;
        // An id of 0 means there is no survey to show, and the call does nothing.
        if(encuesta.id != 0) {
            if(showResult){
                if(alert != null){
                    // Dismisses the loading dialog that onListFragmentInteraction or SetEmail
                    // opened before voting.
                    alert.DismissLoading();
                }
                // Needs the fragment created by an earlier call with showResult false.
                fragment.ShowResult(this.encuesta.items);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("encuesta", encuesta);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // A new fragment replaces whatever is in the survey container and receives the
                // survey under the "encuesta" key it reads in onCreateView.
                fragment = new EncuestaFragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.LLEncuesta,fragment);
                fragmentTransaction.commit();
            }
        }
    }

    public  void  onCloseEncuestaClick() {
        fragment.getView().setVisibility(View.GONE);
        // Hides the survey and passes it to Encuesta.Block.
        Encuesta.Block(encuesta,getApplicationContext());
    }

    @Override
    public void onListFragmentInteraction(EncuestaItem item, MyEncuestaItemRecyclerViewAdapter.ViewHolder holder) {
        // An item id of -1 is a close entry and does the same as the close button.
        if (item.id == -1){
            fragment.getView().setVisibility(View.GONE);
            Encuesta.Block(encuesta,getApplicationContext());
        } else{
            // Items whose show_result is 0 can still be voted on; taps on any other item do
            // nothing.
            if(item.show_result == 0) {
                if (encuesta.tipo.equals("concurso")) {
                    alert = new Alert(MainActivity.this);
                    // For a "concurso" survey, asks for an email first; the vote is sent later
                    // from SetEmail.
                    alert.ShowConcurso("Ingresa tu email para poder votar", "Concurso", MainActivity.this, item);

                } else {
                    alert = new Alert(this);
                    alert.Loading();
                    // Other survey types vote at once with no email, while a loading dialog waits
                    // for setEncuesta.
                    Encuesta.Vote(encuesta, item, null, MainActivity.this, getApplicationContext());
                }
            }
        }
    }

    @Override
    public void SetEmail(String email,EncuestaItem item) {
            alert = new Alert(MainActivity.this);
            alert.Loading();
            // Sends the vote with the entered email; setEncuesta dismisses this loading dialog
            // when the results arrive.
            Encuesta.Vote(encuesta,item,email,MainActivity.this,getApplicationContext());
    }

    @Override
    public void setMetadata(String data) {
             if (data != null && !data.isEmpty()) {
              // Expects a fragment such as title="Song - Artist", The title runs from 7 characters
              // past title=" to the next quote-comma; data without both is ignored.
              int start = data.indexOf("title=\"");
              int end = data.indexOf("\",", start + 7);
              if (start < 0 || end < 0) {
                  return;
              }
              data = data.substring(start + 7, end);
              // Exactly two parts are required: "Song - Artist" gives song "Song" and artist
              // "Artist", shown as "Artist - Song". A title with more hyphens, such as "A-B - C",
              // splits into three parts and is skipped.
              String[] info = data.split("-");

              if (info.length == 2) {
                  String artist = info[1].trim();
                  String song = info[0].trim();
                  track.setText(artist + " - " + song);
                  // Starts a cover lookup for the song; its URL is expected back through setCover.
                  Player.getCover(song, artist, this);

              }
            }
    }
    @Override
    public void setCover(String url) {
              if (url != null) {
              // The two replacements chain: a URL holding 100x100bb becomes 512x512bb and then
              // 1024x1024bb, so both 100 and 512 sizes end at 1024.
              url = url.replace("100x100bb", "512x512bb");
              url = url.replace("512x512bb", "1024x1024bb");
              // Stored on the station current at callback time; changeBg shows it on a later tick.
              clientes.get(position).cover = url;
              Log.d("URL COVER", url);
            } else{
             // An empty cover keeps changeBg on the logo for this station.
             clientes.get(position).cover = "";
          }
    }

    private void createPagination(int size, int selected) {
        if(pagination != null){
            // Old dots are removed first so repeated calls do not pile up.
            pagination.removeAllViews();
            for (int i = 0; i < size; i++) {
                ImageView element = new ImageView(MainActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8,0,8,0);
                element.setLayoutParams(layoutParams);
                 // One dot per station, and only the selected index gets the checked image; for
                 // example, size 3 and selected 1 gives plain, checked, plain.
                 if (i == selected) {
                     element.setImageResource(R.drawable.pagination_check);
                 } else {
                     element.setImageResource(R.drawable.pagination);
                 }

                pagination.addView(element);
            }
        }
    }

}
