/*
 * Process-wide sound singleton: init creates it once, and getPlayer hands it out. Short effects go
 * through a SoundPool keyed by raw resource id, so loadSounds must come before playSound. One
 * looping MediaPlayer plays background music. A sound-enabled flag stored in SharedPreferences
 * mutes music by volume and drops effects at play time.
 */
package com.torromex.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class SoundPlayer {

    private static final String LOG_TAG = SoundPlayer.class.getSimpleName();

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MAX_STREAM = 10;
    @SuppressWarnings("FieldCanBeLocal")
    private static final String  PREFERNCES_NAME = "sound.prefs";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String PREFS_KEY_SOUND_ENABLED = "snd_enabled";

    /**
     * Stays null until init is called, so getPlayer returns null before that.
     */
    private static SoundPlayer player;

    private SoundPool soundPool;
    /**
     * Maps raw resource id to the sound id returned by SoundPool.load. A key present here means a
     * load was requested, not that decoding has finished.
     */
    private final ConcurrentHashMap<Integer, Integer> loadingResource = new ConcurrentHashMap<>();

    /**
     * Created lazily by the first setBackgroundResource call and reused afterwards.
     */
    private MediaPlayer mediaPlayer;
    private Context context;

    private SoundPlayer(Context context){
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(MAX_STREAM);
            soundPool = soundPoolBuilder.build();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Devices below Lollipop lack SoundPool.Builder, so they use the older constructor on
            // the music stream.
            @SuppressWarnings("deprecation") SoundPool sp = new SoundPool(MAX_STREAM, AudioManager.STREAM_MUSIC, 0);
            soundPool = sp;
        } else {
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(MAX_STREAM);

            AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
            attributesBuilder.setUsage(AudioAttributes.USAGE_GAME);

            soundPoolBuilder.setAudioAttributes(attributesBuilder.build());
            soundPool = soundPoolBuilder.build();
        }
        // Applies the stored flag at startup; mediaPlayer is still null here, so this has no
        // effect until music is set.
        checkSound();
    }

    private void checkSound(){
        if(isSoundEnabled())
            resumeAllSound();
        else
            pauseAllSound();
    }

    /**
     * The first call wins; later calls, with any context, are ignored.
     */
    public static void init(Context context){
        if(player != null)
            return;
        player = new SoundPlayer(context);
    }

    public static SoundPlayer getPlayer(){
        return player;
    }

    /**
     *  Loading background sound and play it with looping.
     *  {@code setBackgroundResource} reusing existing player.
     * @param resource is Raw folder reference resource id
     */
    public void setBackgroundResource(final int resource){
        if(mediaPlayer == null){
            // MediaPlayer.create prepares the resource and returns null if that fails.
            mediaPlayer = MediaPlayer.create(context, resource);
            if(mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            if(mediaPlayer == null)
                return;
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            // On API 21 and 22 only, a completion listener calls this method again, which reloads
            // the same resource through the reset path below and restarts playback.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setBackgroundResource(resource);
                    }
                });
            // Re-applies the mute state, because the start above plays at full volume.
            checkSound();
            return;
        }
        // Later calls reuse the player: reset drops the old source, and the raw file is read by
        // descriptor with its offset and length, because it sits inside the package file.
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resource);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setBackgroundResource(resource);
                    }
                });
        } catch (IOException e){
            Log.e(LOG_TAG, "Load background fail", e);
        } finally {
            // Runs whether loading succeeded or failed, so the descriptor is always closed.
            try {
                afd.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Close background descriptor fail", e);
            }
        }
        checkSound();
    }

    /**
     * Mutes by setting the volume to 0 rather than pausing, so the music keeps playing and keeps
     * its position.
     */
    public void pauseAllSound(){
        if(mediaPlayer == null)
            return;
        mediaPlayer.setVolume(0f, 0f);
    }

    /**
     * Truly pauses the music; resumeBackgroundSound restarts it from the same point.
     */
    public void pauseBackgroundSound(){
        if(mediaPlayer == null)
            return;
        mediaPlayer.pause();
    }

    /**
     * Restores full volume 1, which replaces any level set through setBackgroundSoundVolume.
     */
    public void resumeAllSound(){
        if(mediaPlayer == null)
            return;
        mediaPlayer.setVolume(1f, 1f);
    }

    public void resumeBackgroundSound(){
        if(mediaPlayer == null)
            return;
        mediaPlayer.start();
    }

    /**
     * Load sound from Raw folder to player
     * and initialize it
     * @param resourceId is Raw folder reference resource id
     */
    public void loadSounds(int ... resourceId){

        for(int id: resourceId){
            // A resource already requested is skipped, so repeated calls never load it twice.
            if(loadingResource.containsKey(id))
                continue;
            // SoundPool.load returns at once and decodes in the background, so a play call right
            // after it may stay silent.
            int soundId = soundPool.load(context, id, 1);
            loadingResource.put(id, soundId);
        }

    }

    /**
     * Unloading sound from player
     *
     * @param resources is Raw Folder references
     */
    public void unloadSounds(int ... resources){

        for(int i: resources){
            if(!loadingResource.containsKey(i))
                continue;
            // The pool sound id is read before the map entry is removed, so the pool can still be
            // told which sound to unload.
            int value = loadingResource.get(i);
            loadingResource.remove(i);
            soundPool.unload(value);
        }

    }

    /**
     * Play sound which is loaded to player.
     * Please, call loadSounds({@code resource}) before {@code playSound} call. This guarantee sound will play
     *
     * @param resourceId is Raw folder reference resource id
     */
    public void playSound(int resourceId){
        playSoundWithVolume(resourceId, 1f);
    }

    /**
     * Play sound which is loaded to player.
     * Please, call loadSounds({@code resource}) before {@code playSound} call. This guarantee sound will play
     *
     * @param resourceId is Raw folder reference resource id
     * @param volume is a volume factor between 0.0 and 1.0
     */
    public void playSoundWithVolume(int resourceId, float volume){
        if(context == null){
            Log.e(LOG_TAG, "First, call the SoundPlayer.init(Context context)");
            return;
        }
        if(!loadingResource.containsKey(resourceId)){
            Log.e(LOG_TAG,"First, download resource with loadSounds(). Resource: "+resourceId);
            return;
        }

        // Converts the raw resource id to the pool's sound id.
        playSoundWithId(loadingResource.get(resourceId), volume);
    }

    /**
     * Play sound which is loaded to player by id
     */
    private void playSoundWithId(int resourceId, float volume){
        // The preference is read on every play; while sound is disabled, effects are dropped, not
        // queued.
        if(!isSoundEnabled()) return;
        // Arguments are left and right volume, priority 0, no repeats (loop 0) and normal rate 1.
        soundPool.play(resourceId, volume, volume, 0, 0, 1f);
    }

    public void setBackgroundSoundVolume(float soundVolume){
        if(mediaPlayer == null)
            return;
        mediaPlayer.setVolume(soundVolume, soundVolume);
    }

    public void switchSound(){
        SharedPreferences prefs = context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true, so the first toggle turns sound off.
        boolean s = prefs.getBoolean(PREFS_KEY_SOUND_ENABLED, true);
        // apply writes to disk later, but the in-memory preference changes at once, so
        // isSoundEnabled sees the new value immediately.
        prefs.edit().putBoolean(PREFS_KEY_SOUND_ENABLED, !s).apply();

        // s is the old value: sound that was on is now muted, and sound that was off is restored.
        if(s)
            pauseAllSound();
        else
            resumeAllSound();
    }

    public boolean isSoundEnabled(){
        SharedPreferences prefs = context.getSharedPreferences(PREFERNCES_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_KEY_SOUND_ENABLED, true);
    }

}
