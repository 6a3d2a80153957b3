/*
 * Every function but noOp forwards its arguments to one JDK constructor or method and returns the
 * result, holding no state of its own.
 */
package okio

import java.io.IOException
import java.io.UncheckedIOException
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock
import java.util.stream.Stream

/** Thin wrappers around newer JDK API calls. */
object NioSystemFileSystemExternalSyntheticApiModelOutline0 {
    fun toUncheckedIOException(e: IOException) : UncheckedIOException = UncheckedIOException(e)
    /**
     * ClassValue.get computes the value for type on first request and returns the cached value
     * afterwards.
     */
    fun getCached(classValue : ClassValue<*>, type: Class<*>) : Any? = classValue.get(type)
    /**
     * With nothing added, the result is just prefix followed by suffix.
     */
    fun toJoinedString(joiner : StringJoiner) = joiner.toString()
    fun newStringJoiner(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence) = StringJoiner(delimiter, prefix, suffix)
    /**
     * Only the joined contents of other are appended, without its prefix or suffix.
     */
    fun mergeJoiners(joiner: StringJoiner, other: StringJoiner) = joiner.merge(other)
    fun newCompletableFuture() : CompletableFuture<Any?> = CompletableFuture()
    /**
     * The returned Lock views the same StampedLock, so read and write views from one lock exclude
     * each other.
     */
    fun asReadLock(lock : StampedLock) :Lock = lock.asReadLock()
    fun newStampedLock() : StampedLock = StampedLock()
    /**
     * The spread operator passes the array as varargs, giving one stream element per array entry.
     */
    fun streamOf(elements : Array<Any?>) : Stream<Any?> = Stream.of(*elements)
    fun noOp() {}
    fun asWriteLock(lock : StampedLock) : Lock = lock.asWriteLock()
}
