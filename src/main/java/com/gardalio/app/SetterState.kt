package com.gardalio.app

import androidx.compose.runtime.MutableState

/**
 * A state over a value and its setter, for the notification section that gets setters but calls
 * the actions written for state holders. Writes go through the setter; later reads see them.
 */
internal fun <T> setterState(current: T, set: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    override var value: T = current
        set(next) {
            field = next
            set(next)
        }
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = { value = it }
}
