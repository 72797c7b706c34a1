/*
 * Pair of lifecycle calls that BaseActivity makes in onResume and onPause.
 */
package avalon.base;

public interface ResourceHolder {
    void acquire();
    void release();
}
