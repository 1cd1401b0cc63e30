/*
 * Declares an empty final model type that names itself as BaseModel's type argument.
 */
package app.weather;

public final class DetailCard extends BaseModel<DetailCard> {
}
