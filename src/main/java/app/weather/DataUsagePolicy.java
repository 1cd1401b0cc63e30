/*
 * Data-usage policy constants. The static block pairs the codes 0 to 4 with the first five
 * constants and -1 with UNRECOGNIZED, in a SparseArray local to that block.
 */
package app.weather;

import android.util.SparseArray;

public enum DataUsagePolicy 
{
    DEFAULT,
    UNMETERED_ONLY,
    UNMETERED_OR_DAILY,
    FAST_IF_RADIO_AWAKE,
    NEVER,
    UNRECOGNIZED;
    
    static 
    {
        // numeric value of each constant
        SparseArray<DataUsagePolicy> policies = new SparseArray<>();
        policies.put(0, DEFAULT);
        policies.put(1, UNMETERED_ONLY);
        policies.put(2, UNMETERED_OR_DAILY);
        policies.put(3, FAST_IF_RADIO_AWAKE);
        policies.put(4, NEVER);
        policies.put(-1, UNRECOGNIZED);
    }

}
