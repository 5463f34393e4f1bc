/*
 * Runs on mainHandler's thread and starts loader id 0 with no arguments, using the activity's
 * photoLoaderCallbacks reached through the owning DelayedLoaderStarter.
 */
package us.melsavel.draw;

final class LoaderStartPoster implements Runnable  {
    final DelayedLoaderStarter owner;

    LoaderStartPoster(DelayedLoaderStarter ownerRef) {
        owner = ownerRef;
    }

    @Override
    public void run() {
        owner.activity.getSupportLoaderManager().initLoader(0, null, owner.activity.photoLoaderCallbacks);
    }
}
