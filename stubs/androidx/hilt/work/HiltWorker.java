/*
 * Stand-in for androidx.hilt:hilt-work's @HiltWorker, which the registry doesn't serve. Without
 * Hilt's code generator the annotation does nothing: WorkManager's default factory builds the
 * worker through its (Context, WorkerParameters) constructor.
 */
package androidx.hilt.work;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface HiltWorker {
}
