/*
 * Sleeps 100 ms on whatever thread runs it, then posts a LoaderStartPoster to mainHandler, which
 * starts the photo loader; if the sleep is interrupted, nothing is posted.
 */
package us.melsavel.draw;

final class DelayedLoaderStarter implements Runnable {

    final DrawPageActivity activity;

    DelayedLoaderStarter(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100L);
            DrawPageActivity.mainHandler.post(new LoaderStartPoster(this));
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }
}
