package es.dorrodor.sealsignbss;

import app.codec.StateListener;

class StartedClearedCanceledNotifier implements StateListener {
    final SealSignBSSView view;

    StartedClearedCanceledNotifier(SealSignBSSView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
        String SESSION_KEY = SealSignBSSView.getSessionKey();

        if (view.listeners.size() > 0) {
            for (SealSignBSSEventListener listener : view.listeners) {
                listener.onSignatureStarted();

                // With a session key set only the first listener is notified
                if (SESSION_KEY != null) {
                    return;
                }
            }
        }
    }

    @Override
    public void onPause() {
        String SESSION_KEY = SealSignBSSView.getSessionKey();

        if (view.listeners.size() > 0) {
            for (SealSignBSSEventListener listener : view.listeners) {
                listener.onSignatureCleared();

                // With a session key set only the first listener is notified
                if (SESSION_KEY != null) {
                    return;
                }
            }
        }
    }

    @Override
    public void onStop() {
        String SESSION_KEY = SealSignBSSView.getSessionKey();

        if (view.listeners.size() > 0) {
            for (SealSignBSSEventListener listener : view.listeners) {
                listener.onSignatureCanceled();

                // With a session key set only the first listener is notified
                if (SESSION_KEY != null) {
                    return;
                }
            }
        }
    }
}
