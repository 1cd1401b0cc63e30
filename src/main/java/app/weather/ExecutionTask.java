/*
 * Stores an owner, an item collection, an event and a timestamp, and on execute passes all four to
 * EventDispatcher.processEvents and returns null.
 */
package app.weather;

public final class ExecutionTask implements TaskRunner.Task 
{
    public final long timestamp;
    public final Iterable items;
    public final Item event;
    public final EventDispatcher owner;

    public ExecutionTask(EventDispatcher ownerCopy, Iterable ctxDup, Item ecDup, long atCopy)
    {
        owner = ownerCopy;
        items = ctxDup;
        event = ecDup;
        timestamp = atCopy;
    }

    @Override
    public Object execute()
    {
        EventDispatcher.processEvents(owner, items, event, timestamp);
        return null;
    }
}
