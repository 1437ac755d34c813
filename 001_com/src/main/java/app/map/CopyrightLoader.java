package app.map;

final class CopyrightLoader extends Thread {
    private final CopyrightManager owner;

    CopyrightLoader(CopyrightManager owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            synchronized (owner.lock) {
                owner.loading = true;
                // The loaded check stops a later loader from downloading again once an earlier one
                // has finished. That later loader only notifies.
                if (!owner.loaded) {
                    owner.loadNewestCopyrights();
                    owner.loadCopyrightSchemes();
                    owner.loaded = true;
                }
                owner.loading = false;
            }

            owner.notifyListeners();
        } catch (Throwable t) {
            RuntimeException e = new RuntimeException("Copyrights not available. An error occurred while trying to download the copyrights. " + "Please check your internet settings. " + t.getMessage());

            synchronized (owner.lock) {
                owner.loading = false;
            }

            owner.notifyError(e);
        }
    }
}
