package es.dorrodor.sealsignbss;

class CleanRunnable2 implements Runnable {
    final SealSignBSSView view;

    CleanRunnable2(SealSignBSSView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cleanSignature();
    }
}
