package okio

import java.util.StringJoiner
import java.util.concurrent.locks.StampedLock
import okio.NioSystemFileSystemExternalSyntheticApiModelOutline0 as Outline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NioSystemFileSystemExternalSyntheticApiModelOutline0Test {
  @Test
  fun mergeJoinersAddsOnlyTheSecondJoinersContents() {
    val joiner = Outline.newStringJoiner(",", "[", "]").add("a")
    Outline.mergeJoiners(joiner, StringJoiner("-", "<", ">").add("b").add("c"))
    assertEquals("[a,b-c]", Outline.toJoinedString(joiner))
  }

  @Test
  fun streamOfStreamsEachElement() {
    assertEquals(listOf("a", 1, null), Outline.streamOf(arrayOf("a", 1, null)).toList())
  }

  @Test
  fun lockViewsLockTheGivenStampedLock() {
    val lock = StampedLock()
    Outline.asReadLock(lock).lock()
    assertTrue(lock.isReadLocked)
    lock.tryUnlockRead()
    Outline.asWriteLock(lock).lock()
    assertTrue(lock.isWriteLocked)
  }
}
