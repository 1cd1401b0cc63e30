/*
 * Ignores the name argument, wraps the code and the map list in a MapListTask, and runs it on
 * AppContext's executor.
 */
package app.weather

internal class MapListInvoker(private val mapList: List<Map<String, Any>>) : (String?, Int?) -> Unit {

    override fun invoke(name: String?, code: Int?) {
        try {
            val evt = MapListTask(code, mapList)
            AppContext.getExecutor().execute(evt)
        } catch (e: Exception) {}
    }
}
