/*
 * Builds the face screen under Robolectric and lets a test drive it frame by frame. Camera info is
 * registered and IdentityCenter filled before the activity is built, so both are in place while it
 * starts. The surface callbacks are then fired by hand and the main looper drained. The accessors
 * read views by child position and results from the activity's shadow.
 */
package com.alrodor.identity.face.ui

import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alrodor.identity.platform.IdentityCenter
import com.alrodor.identity.platform.camera.AndroidCameraImpl
import com.alrodor.identity.platform.config.AndroidClientConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/**
 * Opens the face screen as the app does: the session set in IdentityCenter, a front camera (unless
 * [withCamera] is false), the preview surface created; frames go in through Robolectric's camera.
 */
class FaceScreen(model: String?, docVideo: String = "N", config: String = "{}", debugTool: Boolean = false,
                 chameleon: Boolean = false, withCamera: Boolean = true) {
  val controller = run {
    if (withCamera) {
      // One front camera at index 0 with a sensor orientation of 270; without it, startCamera
      // finds no camera.
      ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    }
    IdentityCenter.getInstance().apply {
      setModel(model)
      setDocVideo(docVideo)
      setDebugTool(debugTool)
      setChameleonFrameEnable(chameleon)
      setAndroidClientConfig(JSON.parseObject(config, AndroidClientConfig::class.java))
      // IdentityCenter is a singleton, so results left by an earlier screen are cleared here.
      setFaceBitmap(null)
      setFarFaceBitmap(null)
      setNearFaceBitmap(null)
      setVerifyVideoPath(null)
      setPhotinusVideoPath(null)
    }
    Robolectric.buildActivity(ToygerActivity::class.java).setup()
  }
  val activity: ToygerActivity = controller.get()
  /**
   * The content root's children are, in order, the preview, the ellipse overlay and the prompt
   * text.
   */
  private val root = activity.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
  val preview = root.getChildAt(0) as SurfaceView
  private val ellipse get() = root.getChildAt(1) as ToygerActivity.EllipseHoleView
  val screenColour get() = ellipse.paint.color
  val holeScale get() = ellipse.holeScale
  val prompt get() = (root.getChildAt(2) as TextView).text.toString()
  val holder = shadowOf(preview).fakeSurfaceHolder
  /**
   * Null unless exactly one callback is registered on the fake holder.
   */
  val camera = holder.callbacks.singleOrNull() as AndroidCameraImpl?

  init {
    // Fires surfaceCreated on every registered callback so the preview can start, then runs the
    // posted work.
    holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    idle()
  }

  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** Feeds [count] frames of the preview size, bright (a face) or dark, and runs what they post. */
  fun feed(bright: Boolean, count: Int = 1) = feed(frame(bright), count)

  fun feed(frame: ByteArray, count: Int = 1) = repeat(count) {
    shadowOf(camera!!.camera).invokePreviewCallback(frame)
    idle()
  }

  /**
   * Builds an NV21 frame: width*height luma bytes, then half as many chroma bytes at 128. At
   * 640x480 that is 307200 luma bytes out of 460800.
   */
  fun frame(bright: Boolean) = ByteArray(camera!!.previewWidth * camera.previewHeight * 3 / 2) { i ->
    if (i < camera.previewWidth * camera.previewHeight) (if (bright) 200 else 10).toByte() else 128.toByte()
  }

  val resultCode get() = shadowOf(activity).resultCode
  val errorCode get() = shadowOf(activity).resultIntent?.getStringExtra(ToygerActivity.EXTRA_CODE)
}
