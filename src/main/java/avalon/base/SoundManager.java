/*
 * Loads the app's sound resources into a SoundPool and plays them. loadSounds must run first, as
 * BaseApplication.initSound does; until then playSound does nothing. The pool is built with the
 * deprecated constructor before Lollipop and with SoundPool.Builder and AudioAttributes from then
 * on.
 */
package avalon.base;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

public final class SoundManager {
    SoundPool soundPool;
    SparseIntArray soundIds;
    private boolean loaded;

    private static SoundManager instance = null;

    private SoundManager() {
        this.loaded = false;
    }

    /**
     * Created lazily on the first call; every later call returns the same object.
     */
    public static SoundManager getInstance() {
        if(instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private SoundPool createLegacyPool() {
        // Four streams on the music stream type, with 100 as the srcQuality argument.
        return new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    }

    private SoundPool createStreamPool() {
        return new SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(
                new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION) // 5
                    .setUsage(8)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION) // 4
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED) // 1
                .build())
            .build();
    }

    @SuppressWarnings("deprecation")
    private SoundPool createSoundPool() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? createLegacyPool() : createStreamPool();
    }

    /**
     * Each resource is loaded at priority 1, and the id SoundPool returns is stored under key i +
     * 1, so the first resource uses key 1. A null resource array leaves the map empty but still
     * marks the manager as loaded.
     */
    void loadSounds(BaseApplication app) {
        this.soundPool = createSoundPool();
        this.soundIds = new SparseIntArray();

        int[] soundResources = app.getSoundResources();
        if(soundResources != null)
        {
            for(int i = 0; i < soundResources.length; ++i) {
                this.soundIds.put(i + 1, this.soundPool.load(app, soundResources[i], 1));
            }
        }

        this.loaded = true;
    }

    /**
     * index goes straight to SoundPool.play as the sound id, not through soundIds. Both channels
     * use the music stream's maximum volume, with no loop and normal rate.
     */
    public void playSound(BaseApplication app, int index) {
        if(this.loaded) {
            AudioManager audioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
            @SuppressWarnings("deprecation")
            float vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.soundPool.play(index, vol, vol, 1, 0, 1.0f);
        }
    }
}
