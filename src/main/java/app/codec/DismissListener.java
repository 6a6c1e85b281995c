/*
 * Dismiss handler for the dialog: clears the SignaturePad under view id 11, then notifies the
 * activity through onDialogDismissed().
 */
package app.codec;

import android.content.DialogInterface;

class DismissListener
    implements DialogInterface.OnDismissListener
{
    final SignatureActivity activity;

    DismissListener(SignatureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        ((SignaturePad) activity.findViewById(11)).clear();
        activity.onDialogDismissed();
    }
}
