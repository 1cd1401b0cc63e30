package app.weather

/**
 * One row of the manage-locations list: the location's name, its search id and its temperature
 * text ("" when there is no weather yet).
 */
class LocationRowItem(var name: String, var searchId: String, var temperature: String)
