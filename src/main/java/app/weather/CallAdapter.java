package app.weather;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * R is the type the wrapped Call yields; T is what adapt hands back to callers.
 */
public interface CallAdapter<R, T> {
    /** Returns the value type this adapter works with. */
    Type responseType();

    /** Returns an instance of {@code T} which delegates to {@code call}. */
    T adapt(Call<R> call);

    /** Creates {@link CallAdapter} instances for a return type. */
    abstract class Factory {
        public abstract CallAdapter get(Type returnType, Annotation[] annotations);
    }
}
