/*
 * When run, it casts the stored GraphRequest callback to GraphRequest.f and calls its b method;
 * the two count arguments are ignored.
 */
package app.weather;

import com.facebook.GraphRequest;

public final class CallbackRunnable implements Runnable 
{
    public final GraphRequest.b callback;

    public CallbackRunnable(GraphRequest.b callback, long currentCount, long maxProgress) 
    {
        this.callback = callback;
    }

    @Override
    public final void run() 
    {
        ((GraphRequest.f) callback).b();
    }
}
