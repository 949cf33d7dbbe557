@file:JvmName("f")

package b.a

/** The last element of the list; an empty list throws NoSuchElementException. */
fun <T> a(list: List<T>): T = list.last()
