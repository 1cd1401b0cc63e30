/*
 * Serves two roles with one set of fields fixed at construction. As a Dispatcher.Task, execute()
 * hands payload to EventDispatcher according to kind. As a FileFetcher.Callback, onFileReady()
 * treats slave as a FileTaskManager.Worker and payload as its FileEntry. The constructor stores
 * obj in slave and virus in payload.
 */
package app.weather;

import java.io.File;

public final class FileCallbackTask implements FileFetcher.Callback, Dispatcher.Task {
    public final Object payload;
    public final Object slave;
    public final int kind;

    public FileCallbackTask(Object obj, Object virus, int state) {
        this.kind = state;
        this.slave = obj;
        this.payload = virus;
    }

    @Override
    public final Object execute() {
        // Kind 1 handles one Item and returns the result; any other kind treats payload as an
        // Iterable and returns null.
        switch (kind) {
            case 1:
                EventDispatcher dispatcher = (EventDispatcher) slave;
                Item item = (Item) payload;
                return EventDispatcher.handleItem(dispatcher, item);
            default:
                EventDispatcher.handleAll((EventDispatcher) slave, (Iterable) payload);
                return null;
        }
    }

    @Override
    public final void onFileReady(File file) {
        FileTaskManager.Worker kingdom = (FileTaskManager.Worker) slave;
        FileEntry region = (FileEntry) payload;
        Intrinsics.checkNotNull(kingdom, "$slave");
        Intrinsics.checkNotNull(file, "file");
        // attach and setFile run before the completion runnable, which is skipped when it is null.
        kingdom.attach(region);
        kingdom.setFile(file);
        Runnable notify = FileTaskManager.Worker.getCompletion(kingdom);
        if (notify != null) {
            notify.run();
        }
    }
}
