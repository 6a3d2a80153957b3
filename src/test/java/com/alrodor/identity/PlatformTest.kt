/*
 * Checks that IdentityServiceManager.getIdentityService builds a service from a class name only
 * when the class exists and is of the requested type.
 */
package com.alrodor.identity

import com.alrodor.identity.base.BaseIdentityFaceService
import com.alrodor.identity.base.api.IdentityServiceManager
import com.alrodor.identity.service.IdentityFaceService
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlatformTest {
  @Test
  fun serviceManagerLoadsOnlyServicesOfTheType() {
    val type = BaseIdentityFaceService::class.java
    assertNull(IdentityServiceManager.getIdentityService("com.alrodor.Missing", type))
    // Object exists but is not a BaseIdentityFaceService, so the type check alone must give null.
    assertNull(IdentityServiceManager.getIdentityService("java.lang.Object", type))
    assertTrue(IdentityServiceManager.getIdentityService(IdentityFaceService::class.java.name, type) is IdentityFaceService)
  }
}
