package com.alrodor.identity

import android.hardware.Camera
import com.alibaba.fastjson.JSON
import com.alrodor.identity.base.BaseIdentityFaceService
import com.alrodor.identity.base.CameraData
import com.alrodor.identity.base.api.IdentityServiceManager
import com.alrodor.identity.base.utils.ZipUtils
import com.alrodor.identity.platform.camera.AndroidCameraImpl
import com.alrodor.identity.platform.camera.ICameraCallback
import com.alrodor.identity.platform.config.AndroidClientConfig
import com.alrodor.identity.service.IdentityFaceService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class PlatformTest {
  private val errors = mutableListOf<Int>()
  private val callback = object : ICameraCallback {
    override fun onSurfaceCreated() {}
    override fun onSurfaceChanged(width: Double, height: Double) {}
    override fun onSurfaceDestroyed() {}
    override fun onError(code: Int, throwable: Throwable?) { errors += code }
    override fun onPreviewFrame(cameraData: CameraData) {}
  }

  private fun startCamera() = AndroidCameraImpl(RuntimeEnvironment.getApplication()).run {
    setCallback(callback)
    startCamera()
  }

  @Test
  fun clientConfigDeviceSettings() {
    assertEquals(0, JSON.parseObject("{\"verifyMode\":\"x\"}", AndroidClientConfig::class.java).deviceSettings.size)
    val json = "{\"deviceSettings\":[{\"algorithmAuto\":false,\"algorithmAngle\":90,\"cameraAuto\":false,\"cameraID\":1}]}"
    val setting = JSON.parseObject(json, AndroidClientConfig::class.java).deviceSettings[0]
    assertEquals(listOf(false, 90, false, 1),
        listOf(setting.isAlgorithmAuto, setting.algorithmAngle, setting.isCameraAuto, setting.cameraID))
  }

  @Test
  fun serviceManagerLoadsOnlyServicesOfTheType() {
    val type = BaseIdentityFaceService::class.java
    assertNull(IdentityServiceManager.getIdentityService("com.alrodor.Missing", type))
    assertNull(IdentityServiceManager.getIdentityService("java.lang.Object", type))
    assertTrue(IdentityServiceManager.getIdentityService(IdentityFaceService::class.java.name, type) is IdentityFaceService)
  }

  @Test
  fun noCameraReports100() {
    startCamera()
    assertEquals(listOf(100), errors)
  }

  @Test
  @Config(shadows = [BusyCameraShadow::class])
  fun openFailureReports101() {
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    startCamera()
    assertEquals(listOf(101), errors)
  }

  @Test
  fun zipHasOneJpegPerFrame() {
    val frames = listOf(ByteArray(24) { 0 }, ByteArray(24) { 100 }).map { ByteBuffer.wrap(it) }
    val zip = File.createTempFile("frames", ".zip")
    ZipUtils.zipFiles(frames, zip, 4, 4, 90)
    ZipFile(zip).use { z ->
      val jpegs = z.entries().toList().map { z.getInputStream(it).readBytes() }
      assertEquals(2, jpegs.size)
      jpegs.forEach { assertEquals(listOf(0xFF, 0xD8), it.take(2).map { b -> b.toInt() and 0xFF }) }
    }
  }
}
