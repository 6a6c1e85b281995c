/*
 * Background task started by the start button: it renders the pad to PNG, encodes the signature
 * into a Datagram, stores both on the activity and finishes the activity with the image and
 * datagram bytes.
 */
package app.codec;

class LoadRunnable
    implements Runnable
{

    @Override
    public void run()
    {
        try
        {
            boolean flagged = SignaturePad.isModern();
            try
            {
                SignaturePad signaturepad = activity.findViewById(11);
                SignatureActivity.setImageBytes(activity, signaturepad.toPng());
                SignatureActivity.setDatagram(activity, signaturepad.encodeSignature());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            // Errors from rendering or encoding are only printed. A null datagram finishes the
            // activity with nulls, and the task returns there when isModern() is false.
            if (SignatureActivity.getDatagram(activity) == null)
            {
                activity.finishWithResult(null, null);
                if (!flagged)
                {
                    return;
                }
            }
            activity.finishWithResult(SignatureActivity.getImageBytes(activity), SignatureActivity.getDatagram(activity).toBytes());
        }
        catch (Exception exception)
        {
            throw rethrow(exception);
        }
    }

    // passes checked exceptions on without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Generic erasure makes this cast unchecked, so any Throwable propagates; the method never
        // returns normally.
        throw (T) thrown;
    }

    final SignatureActivity activity;

    LoadRunnable(SignatureActivity activity)
    {
        this.activity = activity;
    }
}
