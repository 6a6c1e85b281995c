/*
 * Calls onStart() on the pad's registered StateListeners; when isLegacyMode() returns false, the
 * loop stops after the first listener.
 */
package app.codec;

import java.util.Iterator;

class StartRunnable
    implements Runnable
{

    @Override
    public void run()
    {
        boolean active = SignaturePad.isLegacyMode();
        Iterator iterator = pad.listeners.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            ((StateListener)iterator.next()).onStart();
        } while(active);
    }

    final SignaturePad pad;

    StartRunnable(SignaturePad signaturepad)
    {
        pad = signaturepad;
    }
}
