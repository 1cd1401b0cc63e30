/*
 * Abstract subclass of AbstractTask that declares no members of its own.
 */
package app.weather

abstract class BaseTask : AbstractTask()
