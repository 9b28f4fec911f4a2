/*
 * Single-method callback that undoes a registration, such as removing a LiveData observer.
 */
package disposal

fun interface Disposer {
    fun dispose()
}
