/*
 * Interface extending q that declares no members of its own.
 */
package app.weather

interface TaskHandle : kotlinx.coroutines.q
