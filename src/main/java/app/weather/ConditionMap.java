package app.weather;

import java.util.HashMap;

/**
 * Condition key ("1" to "56") to the drawable resource of that condition.
 */
public final class ConditionMap extends HashMap<String, Integer> {

    /**
     * Stores the drawable of a condition; an entry already there is kept unless replace is set.
     */
    public void put(String key, int drawableRes, boolean replace) {
        if (replace || !containsKey(key)) {
            put(key, drawableRes);
        }
    }
}
