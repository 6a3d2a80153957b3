/*
 * Checks that streamOf turns an array into a stream yielding each element in order, a null
 * included.
 */
package okio

import okio.NioSystemFileSystemExternalSyntheticApiModelOutline0 as Outline
import org.junit.Assert.assertEquals
import org.junit.Test

class NioSystemFileSystemExternalSyntheticApiModelOutline0Test {
  @Test
  fun streamOfStreamsEachElement() {
    assertEquals(listOf("a", 1, null), Outline.streamOf(arrayOf("a", 1, null)).toList())
  }
}
