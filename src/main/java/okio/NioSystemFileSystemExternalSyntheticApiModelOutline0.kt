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
    fun getCached(o : ClassValue<*>, c: Class<*>) : Any? = o.get(c)
    fun toJoinedString(joiner : StringJoiner) = joiner.toString()
    fun newStringJoiner(sequence: CharSequence, sequence1: CharSequence, sequence2: CharSequence) = StringJoiner(sequence, sequence1, sequence2)
    /**
     * Only the joined contents of joiner1 are appended, without its prefix or suffix.
     */
    fun mergeJoiners(joiner: StringJoiner, joiner1: StringJoiner) = joiner.merge(joiner1)
    fun newCompletableFuture() : CompletableFuture<Any?> = CompletableFuture()
    fun asReadLock(lock : StampedLock) :Lock = lock.asReadLock()
    fun newStampedLock() : StampedLock = StampedLock()
    /**
     * The spread makes Kotlin call the vararg overload of Stream.of, so each element is streamed
     * rather than the array as one element.
     */
    fun streamOf(os : Array<Any?>) : Stream<Any?> = Stream.of(*os)
    fun noOp() {}
    /**
     * StampedLock is not reentrant, so locking this view again on the same thread blocks.
     */
    fun asWriteLock(lock : StampedLock) : Lock = lock.asWriteLock()
}
