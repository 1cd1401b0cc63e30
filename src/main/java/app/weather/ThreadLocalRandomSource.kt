package app.weather

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * A [Random] that uses [ThreadLocalRandom.current()][ThreadLocalRandom.current] as its source of
 * randomness.
 */
internal class ThreadLocalRandomSource : RandomBase() {
    /**
     * Read on every access so each thread uses its own generator; caching it in a field would
     * share one thread's instance.
     */
    override val impl: Random
        get() = ThreadLocalRandom.current()
}
