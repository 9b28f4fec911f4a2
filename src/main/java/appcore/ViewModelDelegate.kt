/*
 * Creates the property value on first read with its no-argument constructor and caches it. A
 * created BaseVM is added to the owner's children, so the owner's cleanUp also reaches it.
 */
package appcore

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import viewmodels.BaseVM

class ViewModelDelegate<T : Any>(
    private val owner: BaseVM<*>,
    private val type: KClass<T>
) : ReadOnlyProperty<Any, T> {

    private var value: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        value ?: type.java.getDeclaredConstructor().newInstance().also { created ->
            value = created
            if (created is BaseVM<*>) owner.children.add(created)
        }
}
