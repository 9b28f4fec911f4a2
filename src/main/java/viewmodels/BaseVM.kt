package viewmodels

import androidx.lifecycle.MutableLiveData

abstract class BaseVM<T> {

    val children = mutableListOf<BaseVM<*>>()

    open fun cleanUp() {
        children.forEach { it.cleanUp() }
    }

    fun <V> MutableLiveData<V>.o(value: V?) {
        this.value = value
    }
}
