/*
 * Lifecycle callbacks that the start, pause and stop runnables deliver to the pad's listeners.
 */
package app.codec;

public interface StateListener
{

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStop();
}
