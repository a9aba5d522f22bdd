package serialization

/**
 * Keeps a field out of JSON. [serialize] / [deserialize] = true still let it through in that
 * direction; both false (the default) skip it both ways. Read by com.app.hero.model.GsonProvider.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class JsonSkip(val serialize: Boolean = false, val deserialize: Boolean = false)
