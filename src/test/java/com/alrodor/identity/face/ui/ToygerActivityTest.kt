/*
 * Robolectric tests of the face screen, driven through FaceScreen with synthetic frames. They
 * cover camera start and failure, and how bright and dark frames move the prompt and work state.
 * They also cover completion with a verification or photinus video, the far/near steps, the
 * chameleon phase and presenter release. Every screen opened is destroyed after its test. Results
 * are read from the IdentityCenter and ToygerPresenter singletons.
 */
package com.alrodor.identity.face.ui

import android.app.Activity
import com.alrodor.identity.BusyCameraShadow
import com.alrodor.identity.face.ToygerPresenter
import com.alrodor.identity.face.WorkState
import com.alrodor.identity.platform.IdentityCenter
import com.alrodor.identity.platform.IdentityConst.CodeConstants
import java.io.File
import java.util.zip.ZipFile
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec

@RunWith(RobolectricTestRunner::class)
class ToygerActivityTest {
  /**
   * Every opened screen, destroyed in close so no activity outlives its test.
   */
  private val screens = mutableListOf<FaceScreen>()
  private val center get() = IdentityCenter.getInstance()
  /**
   * Fetched on each use, because closing a screen makes getInstance return a new presenter.
   */
  private val presenter get() = ToygerPresenter.getInstance()

  private fun open(model: String? = null, docVideo: String = "N", debugTool: Boolean = false, chameleon: Boolean = false,
                   withCamera: Boolean = true) =
      FaceScreen(model, docVideo, "{}", debugTool, chameleon, withCamera).also { screens += it }

  /** An encoder whose buffers take whole preview frames, so the video is written. */
  private fun addEncoder() = ShadowMediaCodec.addEncoder("video/avc",
      ShadowMediaCodec.CodecConfig(640 * 480 * 2, 640 * 480 * 2) { input, output -> output.put(input) })

  /** The video is written on a thread of the presenter's; waits for the screen to finish. */
  private fun FaceScreen.awaitFinish(): FaceScreen {
    // Polls up to 200 × 25 ms = 5 s, draining the looper each time.
    repeat(200) { if (!activity.isFinishing) { Thread.sleep(25); idle() } }
    assertTrue(activity.isFinishing)
    return this
  }

  @After
  fun close() = screens.forEach { it.controller.destroy() }

  @Test
  fun startOpensTheCameraAndCaptures() {
    // No camera info is added, so startCamera finds no front camera and the screen finishes with
    // the not-found code.
    val noCamera = open(withCamera = false)
    assertTrue(noCamera.activity.isFinishing)
    assertEquals(CodeConstants.CODE_ERROR_CAMERA_NO_FOUND, noCamera.errorCode)

    val screen = open()
    assertTrue(shadowOf(screen.camera!!.camera).isPreviewing)
    assertEquals(WorkState.FACE_CAPTURING, presenter.workState)
  }

  @Test
  fun framesMoveThePromptAndAlgorithmErrorsCloseTheScreen() {
    val screen = open()
    screen.feed(bright = true)
    assertEquals("Hold still", screen.prompt)
    screen.feed(bright = true, count = 2)
    assertNotNull(center.faceBitmap)
    // A dark frame stands for a lost face and clears the captured image.
    screen.feed(bright = false)
    assertNull("a lost face resets the capture", center.faceBitmap)
    assertEquals("Your face is covered", screen.prompt)

    screen.feed(bright = true)
    // A 100-byte frame is far shorter than a preview frame, and it ends the screen with the
    // liveness error.
    screen.feed(ByteArray(100))
    assertEquals(CodeConstants.CODE_TOYGER_LIVENESS_ERROR, screen.errorCode)
    assertEquals(Activity.RESULT_FIRST_USER, screen.resultCode)
  }

  @Test
  fun completionGivesTheVerificationVideo() {
    // No encoder is registered yet, so the video falls back to a zip of the frames.
    val screen = open(docVideo = "Y", debugTool = true)
    screen.feed(bright = true, count = 23)
    assertEquals(Activity.RESULT_OK, screen.awaitFinish().resultCode)
    assertNotNull(center.faceBitmap)
    assertTrue("encoder failed: frames zipped", File(center.verifyVideoPath).name == "toyger_verify_video.zip")
    assertEquals("each frame once", 8, ZipFile(center.verifyVideoPath).use { it.size() })
    // With debugTool on, the high-quality frame is also written as a JPEG.
    assertTrue(File(screen.activity.filesDir, "onHighQualityFrame.jpeg").exists())

    // The encoder's 614400-byte buffers hold a whole 460800-byte frame and copy input to output.
    // The second screen therefore writes an MP4.
    addEncoder()
    open(docVideo = "Y").apply { feed(bright = true, count = 23) }.awaitFinish()
    assertEquals(File(screen.activity.filesDir, "toyger_verify_video.mp4").path, center.verifyVideoPath)
    assertTrue(File(center.verifyVideoPath).length() > 0)
  }

  @Test
  fun photinusFollowsTheColoursThenCompletes() {
    addEncoder()
    // The encoder is needed so photinus_video.mp4 can be written.
    val screen = open("PHOTINUS_LIVENESS", docVideo = "Y")
    screen.feed(bright = true, count = 3)
    assertEquals(WorkState.PHOTINUS, presenter.workState)
    screen.feed(bright = true)
    val first = screen.screenColour
    screen.feed(bright = false)
    assertEquals("a lost face cancels the colours", 0xCC000000.toInt(), screen.screenColour)
    assertEquals(WorkState.FACE_CAPTURING, presenter.workState)

    val seen = mutableListOf<Int>()
    // Four bright frames after the cancel regain the photinus phase before the colours are
    // collected.
    screen.feed(bright = true, count = 4)
    // Records each colour change once while photinus runs. The list must equal the metadata's
    // colors, and its first entry the colour seen before the cancel.
    while (presenter.workState == WorkState.PHOTINUS) {
      screen.feed(bright = true)
      if (seen.lastOrNull() != screen.screenColour) seen += screen.screenColour
    }
    screen.awaitFinish()
    val metadata = JSONObject(File(screen.activity.filesDir, "photinus_metadata.json").readText())
    val colours = metadata.getJSONArray("colors").let { a -> List(a.length()) { a.getInt(it) } }
    assertEquals(first, colours[0])
    assertEquals(colours, seen)
    assertEquals(File(screen.activity.filesDir, "photinus_video.mp4").path, center.photinusVideoPath)
    assertEquals(Activity.RESULT_OK, screen.resultCode)

    // zipPhotinusFrames points the presenter's photinus path at the new zip.
    val zip = presenter.zipPhotinusFrames()
    assertTrue(zip.endsWith(".zip") && File(zip).exists())
    assertEquals(zip, presenter.photinusVideoPath)
    // Destroyed here instead of in close, so the files can be checked after closing.
    screen.controller.destroy()
    screens.clear()
    assertTrue("closing keeps the results", File(center.photinusVideoPath).exists() && File(zip).exists())
  }

  @Test
  fun farNearStepsGiveFarAndNearImagesThenPhotinus() {
    val screen = open("PHOTINUS_FAR_NEAR_LIVENESS")
    screen.feed(bright = true, count = 3)
    // 0.75 is the hole scale shown in the far step, and it returns to 1 once dark frames break the
    // step.
    assertEquals(0.75f, screen.holeScale)
    screen.feed(bright = true)
    assertEquals("Move the phone away", screen.prompt)

    screen.feed(bright = false, count = 2)
    assertEquals(1f, screen.holeScale)
    assertEquals("dark frames no longer reach the face algorithm", "Your face is covered", screen.prompt)
    screen.feed(bright = true)
    assertEquals("", screen.prompt)
    screen.feed(bright = true)
    assertEquals("Hold still", screen.prompt)

    // The far/near flag is set two frames later, and seven more frames give both images and then
    // photinus.
    screen.feed(bright = true, count = 2)
    assertTrue(presenter.isFarNear)
    screen.feed(bright = true, count = 7)
    assertNotNull(center.farFaceBitmap)
    assertNotNull(center.nearFaceBitmap)
    assertEquals(WorkState.PHOTINUS, presenter.workState)
  }

  @Test
  fun surfaceChangesFitThePreviewAndDestroyReleasesTheCamera() {
    val screen = open()
    // A 1080x1920 surface sizes the preview to 1080*640/480 = 1440 high: the 640x480 preview's
    // long side, scaled to the width.
    screen.holder.emitSurfaceChanged(0, 1080, 1920)
    screen.idle()
    assertEquals(1080 * 640 / 480, screen.preview.layoutParams.height)

    val camera = screen.camera!!.camera
    // Destroying and then creating the surface, as when the app leaves and returns, makes
    // surfaceCreated reopen the released camera.
    screen.holder.callbacks.forEach { it.surfaceDestroyed(screen.holder) }
    assertTrue(shadowOf(camera).isReleased)
    screen.holder.callbacks.forEach { it.surfaceCreated(screen.holder) }
    screen.feed(bright = true)
    assertEquals("the camera opens again", "Hold still", screen.prompt)
  }

  @Test
  @Config(shadows = [BusyCameraShadow::class])
  fun aCameraThatFailsToOpenClosesTheScreen() {
    // The shadow makes every Camera.open throw, so startCamera reports 101 and the screen finishes
    // with the open-error code.
    assertEquals(CodeConstants.CODE_ERROR_CAMERA_OPEN_ERROR, open().errorCode)
  }

  @Test
  fun chameleonRunsItsDarkFramesBeforeCompleting() {
    val screen = open(chameleon = true)
    // 23 frames reach the point where the chameleon phase begins instead of completion.
    screen.feed(bright = true, count = 23)
    assertEquals("Checking", screen.prompt)
    assertTrue(presenter.chameleonHelper.isChameleonBeginning)
    // Two more frames keep capturing, and the third completes.
    screen.feed(bright = true, count = 2)
    assertEquals(WorkState.FACE_CAPTURING, presenter.workState)
    assertFalse("the phase runs before the screen finishes", screen.activity.isFinishing)
    screen.feed(bright = true)
    assertEquals(WorkState.FACE_COMPLETED, presenter.workState)
    assertEquals(Activity.RESULT_OK, screen.awaitFinish().resultCode)
  }

  @Test
  fun closingReleasesThePresenterAndRetryAndResetReachTheAlgorithm() {
    val screen = open("PHOTINUS_LIVENESS")
    screen.feed(bright = true, count = 2)
    // Reset mid-hold, so two further frames do not reach photinus.
    presenter.resetToygerFaceService()
    screen.feed(bright = true, count = 2)
    assertEquals("reset starts the hold over", WorkState.FACE_CAPTURING, presenter.workState)
    // After retry(1), three bright frames reach photinus, just as on a fresh start.
    presenter.retry(1)
    screen.feed(bright = true, count = 2)
    assertEquals(WorkState.FACE_CAPTURING, presenter.workState)
    screen.feed(bright = true)
    assertEquals(WorkState.PHOTINUS, presenter.workState)

    val before = presenter
    screen.controller.destroy()
    screens.clear()
    // Destroying the screen releases the presenter, so getInstance now builds another.
    assertNotSame(before, presenter)
  }
}
