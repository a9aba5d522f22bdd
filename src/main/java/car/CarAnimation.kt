package car

/** An entrance (car or title) animation to show: the car id (null = no car) and who drives it. */
data class CarAnimation(
    val carId: String?,
    val carInfo: CarDisplayInfo? = null,
)
