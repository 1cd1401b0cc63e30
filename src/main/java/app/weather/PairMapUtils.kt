/*
 * Extension helpers that copy pairs into maps, using first as key and second as value; when a key
 * repeats, the last pair's value wins.
 */
package app.weather

internal open class PairMapUtils {
    companion object {
        @JvmStatic
        fun <A, B> HashMap<A, B>.putAllPairs(pairs: Array<Pair<A, B>>) {
            pairs.forEach { put(it.first, it.second) }
        }
        @JvmStatic
        fun <K, V> ArrayList<Pair<K, V>>.putAllPairsFromList(map: LinkedHashMap<K, V>) {
            forEach { map[it.first] = it.second }
        }
    }
}
