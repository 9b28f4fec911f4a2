/*
 * View model base whose cleanUp cascades to registered children; an override must call super to
 * keep that cascade.
 */
package viewmodels

abstract class BaseVM<T> {

    val children = mutableListOf<BaseVM<*>>()

    open fun cleanUp() {
        children.forEach { it.cleanUp() }
    }
}
