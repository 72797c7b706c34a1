package avalon.shake;

/**
 * Callback that ShakeDetector invokes once for each detected shake.
 */
public abstract class ShakeListener {
    public abstract void onShake();
}
