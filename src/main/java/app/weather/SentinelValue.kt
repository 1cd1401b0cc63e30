package app.weather

/**
 * A unique marker object, compared by identity; its symbol only names it in logs.
 */
class SentinelValue(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
