/*
 * Open internal subclass of BridgeBase that adds no members of its own.
 */
package app.weather

internal open class ListBridge : BridgeBase()
