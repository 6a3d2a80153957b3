/*
 * Builds the capture screen in code: a camera preview, an overlay that darkens everything outside
 * a face ellipse, and a prompt line. onCreate hands the main-thread handler and the camera to the
 * ToygerPresenter singleton. It then registers the presenter for camera frames and the camera for
 * surface events, and starts the camera. Numbered messages posted to the handler update the
 * prompt, the overlay colour and the preview size, or finish the screen with a result. onDestroy
 * releases the presenter and then the camera.
 */
package com.alrodor.identity.face.ui;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import com.alrodor.identity.face.ToygerPresenter;
import com.alrodor.identity.platform.camera.AndroidCameraImpl;

/**
 * The face-capture screen. Whoever opens it sets the session in IdentityCenter first; the results
 * stay there. It finishes with RESULT_OK when the capture completes, and with RESULT_FIRST_USER and
 * the error code in the result's EXTRA_CODE on an error.
 */
public class ToygerActivity extends Activity {
    public static final String EXTRA_CODE = "code";
    /**
     * The resting overlay is a translucent black; message 914 and resetVerify return to it after a
     * colour flash.
     */
    private static final int OVERLAY_COLOR = 0xCC000000;

    private SurfaceView preview;
    private EllipseHoleView ellipseView;
    private TextView promptView;
    private AndroidCameraImpl camera;

    /**
     * Bound to the main looper, so messages posted from any thread change views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 and arg2 are the width and height passed to fitPreview.
                case 901:
                    fitPreview(msg.arg1, msg.arg2);
                    break;
                case 902:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // obj must be a String, or the cast throws.
                case 903:
                    setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_CODE, (String) msg.obj));
                    finish();
                    break;
                // arg1 1 asks the user to place the face, and any other value asks them to hold
                // still.
                case 904:
                    promptView.setText(msg.arg1 == 1 ? "Put your face in the frame" : "Hold still");
                    break;
                // 101 is the covered state; any other value clears the prompt.
                case 911:
                    promptView.setText(msg.arg1 == 101 ? "Your face is covered" : "");
                    break;
                // arg1 is a guidance step: steps below 4 ask the user to move away, 4 and above to
                // move closer.
                case 912:
                    promptView.setText(msg.arg1 < 4 ? "Move the phone away" : "Move the phone closer");
                    break;
                case 913:
                    promptView.setText("Checking");
                    break;
                case 916:
                    promptView.setText("Hold still while the screen changes colour");
                    break;
                // arg1 is an RGB colour, and its alpha is forced to opaque, so 0x00FF00 is drawn
                // as 0xFF00FF00.
                case 915:
                    ellipseView.setOverlayColor(0xFF000000 | msg.arg1);
                    break;
                case 914:
                    ellipseView.setOverlayColor(OVERLAY_COLOR);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        ellipseView = new EllipseHoleView(this);
        promptView = new TextView(this);
        promptView.setTextColor(Color.WHITE);
        promptView.setTextSize(20);
        promptView.setPadding(0, 96, 0, 0);
        root.addView(preview, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        root.addView(ellipseView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        root.addView(promptView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        setContentView(root);

        // The camera exists before presenter.init receives it. When init fails, the screen
        // finishes before the camera starts, and onDestroy still runs with the camera set.
        camera = new AndroidCameraImpl(this);
        ToygerPresenter presenter = ToygerPresenter.getInstance();
        if (!presenter.init(this, handler, camera, null)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // This wiring happens only after a successful init: the presenter gets preview frames, and
        // the camera follows the surface's lifecycle through the holder callback.
        camera.setCallback(presenter);
        preview.getHolder().addCallback(camera);
        camera.startCamera();
    }

    /** Keeps the camera's aspect ratio (its preview is landscape, the screen portrait) across the width. */
    private void fitPreview(int width, int height) {
        // Does nothing until both the camera's preview width and the given width are positive.
        if (camera.getPreviewWidth() > 0 && width > 0) {
            // For a 640x480 preview on a 1080-wide view, fitted = 1080 * 640 / 480 = 1440. The
            // view becomes 1080x1440 and centred, which keeps 4:3 in portrait.
            int fitted = width * camera.getPreviewWidth() / camera.getPreviewHeight();
            // Lays out again only when the height actually differs.
            if (fitted != height) {
                preview.setLayoutParams(new FrameLayout.LayoutParams(width, fitted, Gravity.CENTER));
            }
        }
    }

    /**
     * Shrinks the hole to 75% over 300 ms, and listener receives the animator's events.
     */
    public void shrinkEllipseHoleView(AnimatorListenerAdapter listener) {
        animateEllipse(0.75f, listener);
    }

    public void resetEllipseHoleView(AnimatorListenerAdapter listener) {
        animateEllipse(1f, listener);
    }

    private void animateEllipse(float scale, AnimatorListenerAdapter listener) {
        // Starts from the current holeScale, so a new animation continues from wherever the hole
        // is. It must be called on a Looper thread.
        ValueAnimator animator = ValueAnimator.ofFloat(ellipseView.holeScale, scale).setDuration(300);
        animator.addUpdateListener(a -> ellipseView.setHoleScale((float) a.getAnimatedValue()));
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Clears the prompt and the overlay colour but leaves the hole scale unchanged.
     */
    public void resetVerify() {
        promptView.setText("");
        ellipseView.setOverlayColor(OVERLAY_COLOR);
    }

    @Override
    protected void onDestroy() {
        // Runs on the singleton even when init failed in onCreate.
        ToygerPresenter.getInstance().onRelease();
        camera.releaseCamera();
        super.onDestroy();
    }

    /** The overlay over the preview: one colour with an ellipse cut out for the face. */
    static final class EllipseHoleView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Package-visible so animateEllipse can start from the current value.
         */
        float holeScale = 1f;

        EllipseHoleView(Context context) {
            super(context);
            paint.setColor(OVERLAY_COLOR);
        }

        void setOverlayColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        void setHoleScale(float scale) {
            holeScale = scale;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The hole's radii are 35% of the width and 25% of the height times holeScale, centred
            // at 40% of the height. On a 1080x1920 view at scale 1 the hole spans x 162 to 918 and
            // y 288 to 1248.
            float rx = getWidth() * 0.35f * holeScale;
            float ry = getHeight() * 0.25f * holeScale;
            // The path is rebuilt on each draw, so size and scale changes take effect.
            path.reset();
            // EVEN_ODD leaves the area inside both the rectangle and the oval unfilled, so the
            // hole is cut whatever the winding direction.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addOval(getWidth() / 2f - rx, getHeight() * 0.4f - ry, getWidth() / 2f + rx, getHeight() * 0.4f + ry, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }
}
