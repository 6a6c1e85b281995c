/*
 * Cancel button handler: clears the SignaturePad found under view id 11, then calls the activity's
 * cancel().
 */
package app.codec;

import android.view.View;

class CancelClickListener
    implements View.OnClickListener
{
    final SignatureActivity activity;

    CancelClickListener(SignatureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        ((SignaturePad) activity.findViewById(11)).clear();
        activity.cancel();
    }
}
