/*
 * Manual runner that opens the face screen from system properties and feeds frames one at a time.
 * After each frame it prints the presenter state, the prompt and the screen colour. It then waits
 * for the screen to finish and prints the results left in IdentityCenter.
 */
package com.alrodor.identity.face.ui

import com.alrodor.identity.face.ToygerPresenter
import com.alrodor.identity.platform.IdentityCenter
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Opens the face screen under Robolectric with a session and frames of one's own (see README) and
 * prints what happens after each frame.
 */
@RunWith(RobolectricTestRunner::class)
class FaceStart {
  @Test
  fun start() {
    // Without face.config, the config is "{}", which gives the default device settings.
    val config = System.getProperty("face.config")?.let { File(it).readText() } ?: "{}"
    val screen = FaceScreen(System.getProperty("face.model"), System.getProperty("face.docVideo", "N"), config,
        System.getProperty("face.debugTool") == "true", System.getProperty("face.chameleon") == "true")
    // Each file in face.frames is one raw frame, fed in file-name order; without it, 40 synthetic
    // bright frames are used.
    val frames = System.getProperty("face.frames")?.let { dir -> File(dir).listFiles()!!.sorted().map { it.readBytes() } }
        ?: List(40) { screen.frame(true) }
    println("camera: ${screen.camera?.previewWidth}x${screen.camera?.previewHeight}, state: ${ToygerPresenter.getInstance().workState}")
    for ((i, frame) in frames.withIndex()) {
      if (screen.activity.isFinishing) break
      screen.feed(frame)
      // The pause gives background work time to run before the looper is drained.
      Thread.sleep(50)
      screen.idle()
      println("frame ${i + 1}: ${ToygerPresenter.getInstance().workState}, prompt '${screen.prompt}', " +
          "screen colour #%08X".format(screen.screenColour))
    }
    // Waits at most 100 × 50 ms = 5 s for the screen to finish.
    repeat(100) { if (!screen.activity.isFinishing) { Thread.sleep(50); screen.idle() } }
    val center = IdentityCenter.getInstance()
    println("finished: ${screen.activity.isFinishing}, result ${screen.resultCode}, error code ${screen.errorCode}")
    println("face image: ${center.faceBitmap != null}, far: ${center.farFaceBitmap != null}, near: ${center.nearFaceBitmap != null}")
    println("verify video: ${center.verifyVideoPath}, photinus video: ${center.photinusVideoPath}")
  }
}
