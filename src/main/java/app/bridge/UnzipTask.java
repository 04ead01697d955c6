/*
 * Carries an Unzipper, an archive, a target folder and a listener, so that one extraction can run
 * on another thread. All results, failures included, reach the caller only through the listener.
 */
package app.bridge;

import java.io.File;

/**
 * Runs one extraction in the background for type 17.
 */
final class UnzipTask implements Runnable {
    final Unzipper unzipper;
    final File input;
    final File output;
    final Unzipper.Listener listener;

    UnzipTask(Unzipper unzipper, File input, File output, Unzipper.Listener listener) {
        this.unzipper = unzipper;
        this.input = input;
        this.output = output;
        this.listener = listener;
    }

    @Override
    public void run() {
        unzipper.unzip(input, output, listener);
    }
}
