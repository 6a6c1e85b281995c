/*
 * Runnable that clears the view's signature pad; both signing methods post it with runOnUiThread.
 */
package es.dorrodor.sealsignbss;

class CleanRunnable implements Runnable {
    final SealSignBSSView view;

    CleanRunnable(SealSignBSSView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cleanSignature();
    }
}
