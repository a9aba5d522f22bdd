package com.app.hero.model

/** A room message as received (implemented by LiveMessage): its type, text and entrance car. */
interface LiveMessageInfo {
    fun getType(): MessageType
    fun getContent(): String?
    fun getCarId(): String?
    fun getCarName(): String?
    fun getCarUrl(): String?
    fun getDrivingCarId(): String?
}
