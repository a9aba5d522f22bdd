package serialization

/**
 * The JSON key of a field, read by the app's Gson (com.app.hero.model.GsonProvider) in place of
 * the field name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class FieldAlias(val value: String)
