/*
 * Base Application that sets up optional services in onCreate, in a fixed order: language, sounds,
 * image loader, then a settings preload. Each step runs only if its is...Enabled hook is
 * overridden to return true. The preload reads every stored setting on a background task and
 * passes them to onSettingsLoaded. setSetting and getSetting work on the in-memory Hashtable that
 * getSettingsCache supplies.
 */
package avalon.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Hashtable;
import java.util.Locale;

public class BaseApplication extends Application {

    @SuppressWarnings("rawtypes")
    protected static void executeTask(AsyncTask task) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            executeSerial(task);
        } else {
            executeParallel(task);
        }
    }

    @SuppressWarnings("rawtypes")
    protected static void executeSerial(AsyncTask task) {
        task.execute(new Void[0]);
    }

    @SuppressWarnings("rawtypes")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static void executeParallel(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A custom downloader and disk caching by default are added only when their hooks return true.
     * The singleton ImageLoader is then initialised once with the built configuration.
     */
    private void initImageLoader()
    {
        if(this.isImageLoaderEnabled())
        {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this.getApplicationContext());

            if(this.hasCustomCache()) {
                config.imageDownloader(this.createCustomCache());
            }

            if (this.isCacheOnDisk()) {
                config.defaultDisplayImageOptions(new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheOnDisk(true).build());
            }

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
        }
    }

    private void initLanguage()
    {
        if(this.isLanguageEnabled()) {
            this.getLanguageManager().initialize(this);
        }
    }

    private LanguageManager getLanguageManager()
    {
        return LanguageManager.getInstance();
    }

    private void initSound()
    {
        if(this.isSoundEnabled()) {
            this.getSoundManager().loadSounds(this);
        }
    }

    private SoundManager getSoundManager() { return SoundManager.getInstance(); }

    private void startPreload()
    {
        // Should the app pre-load settings?
        if(this.isPreloadEnabled())
        {
            this.executeTask(new PreloadTask());
        }
    }


    public Locale getLocaleForIndex(int languageIndex) {
        return null;
    }

    /**
     * Updates the cache only; nothing is written to the database here. Values are stored as
     * strings: true becomes "true" and 7 becomes "7". An existing entry is set to null when value
     * is null, while a null for a new name adds nothing. Types other than String, Boolean and
     * Integer leave an existing entry unchanged and add a new one with a null value.
     */
    public void setSetting(String name, Object value) {
        if(isPreloadEnabled()) {
            if(getSettingsCache().containsKey(name))
            {
                if(value == null) {
                    try {
                        ((SettingsStorage.Setting)getSettingsCache().get(name)).value = null;
                    } catch (Exception e) { }
                } else {
                    if(value instanceof String) {
                        ((SettingsStorage.Setting)getSettingsCache().get(name)).value = (String)value;
                    } else if(value instanceof Boolean) {
                        ((SettingsStorage.Setting)getSettingsCache().get(name)).value = Boolean.toString( ( (Boolean)value).booleanValue());
                    } else if(value instanceof Integer) {
                        ((SettingsStorage.Setting)getSettingsCache().get(name)).value = Integer.toString( ( (Integer)value).intValue());
                    }
                }
            } else {
                if(value != null) {
                    try {
                        SettingsStorage.Setting setting = new SettingsStorage.Setting();
                        setting.name = name;
                        if(value instanceof String) {
                            setting.value = (String)value;
                        } else if(value instanceof Boolean) {
                            setting.value = Boolean.toString((Boolean)value);
                        } else if(value instanceof Integer) {
                            setting.value = Integer.toString((Integer)value);
                        }
                        getSettingsCache().put(name, setting);
                    } catch (Exception e) { }
                }
            }
        }
    }

    protected void onSettingsLoaded(Hashtable results) { }

    public boolean isImageLoaderEnabled() { return false; }

    /**
     * Reads the cached value as a boolean, ignoring case. A missing name, a null value or a null
     * cache throws inside the try and gives false.
     */
    public boolean getSetting(String name) {
        if(isPreloadEnabled()) {
            try {
                return Boolean.parseBoolean(((SettingsStorage.Setting)getSettingsCache().get(name)).value);
            } catch (Exception e) { }
        }
        return false;
    }

    public void playSound(int index)
    {
        if(this.isSoundEnabled())
        {
            getSoundManager().playSound(this, index);
        }
    }

    protected boolean isCacheOnDisk() { return false; }

    protected boolean hasCustomCache() { return false; }

    protected com.nostra13.universalimageloader.core.download.ImageDownloader createCustomCache() { return null; }

    protected boolean isLanguageEnabled() { return false; }

    public void applyLanguage()
    {
        if(this.isLanguageEnabled()) {
            this.getLanguageManager().reapplyLanguage(this);
        }
    }

    public boolean isSoundEnabled() { return false; }

    public int[] getSoundResources() { return new int[0]; }

    protected boolean isPreloadEnabled() { return false; }

    protected SettingsStorage getSettingsStore() { return null; }

    protected Hashtable getSettingsCache() { return null; }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.initLanguage();
        this.initSound();
        this.initImageLoader();
        this.startPreload();
    }

    /**
     * getSettingsStore must return a store whenever preload is enabled. The store is acquired,
     * read in full, handed to onSettingsLoaded on the background thread, then released. The return
     * value 0 carries no meaning.
     */
    class PreloadTask extends AsyncTask<Void, Void, Integer> {
        protected Integer preload(Void... params) {
            SettingsStorage store = getSettingsStore();
            store.acquire();
            onSettingsLoaded(store.readAll());
            store.release();
            return 0;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return preload(params);
        }
    }
}
