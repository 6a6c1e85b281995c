/*
 * Start button handler: shows dialog 0 unless it is already shown, then starts a new thread
 * running the activity's load task on every click.
 */
package app.codec;

import android.view.View;

class StartClickListener implements View.OnClickListener
{
    final SignatureActivity activity;

    StartClickListener(SignatureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (!SignatureActivity.isDialogShown(activity))
        {
            activity.showDialog(0);
        }
        (new Thread(SignatureActivity.getLoadTask(activity))).start();
    }
}
