/*
 * Runs one face-verification capture session by feeding camera preview frames into two face
 * algorithms, the Toyger face service and an identity face service, and turning their callbacks
 * into numbered messages for the UI handler. onPreviewFrame is the hub: it computes the algorithm
 * angle, may buffer the frame for a verification video, passes it to both services, and sends it
 * to the photinus emulator while mWorkState is PHOTINUS. The callbacks (onStateUpdated, onEvent,
 * onComplete, onFaceActionComplete, onFaceStateUpdate) move mWorkState, start or stop far/near
 * guidance and the photinus phase, and reset the session when the face is lost. All of this state
 * sits in one process-wide instance. init must run before frames arrive, and onRelease clears the
 * instance. On completion the buffered frames are encoded into a video, with a zip of the frames
 * as fallback, and 902 is posted to the UI.
 */
package com.alrodor.identity.face;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dtf.toyger.base.algorithm.TGDepthFrame;
import com.dtf.toyger.base.algorithm.TGFrame;
import com.dtf.toyger.base.algorithm.ToygerCameraConfig;
import com.dtf.toyger.base.blob.FaceDataFrameInfo;
import com.dtf.toyger.base.blob.FaceInfo;
import com.dtf.toyger.base.face.ToygerFaceAttr;
import com.dtf.toyger.base.face.ToygerFaceCallback;
import com.dtf.toyger.base.face.ToygerFaceService;
import com.dtf.toyger.base.face.ToygerFaceState;
import com.alrodor.identity.base.BaseIdentityFaceService;
import com.alrodor.identity.base.CameraData;
import com.alrodor.identity.base.IdentityFaceCallback;
import com.alrodor.identity.base.algorithm.IDFaceAttr;
import com.alrodor.identity.base.algorithm.IDFrame;
import com.alrodor.identity.base.algorithm.IdentityAlgConfig;
import com.alrodor.identity.base.api.IdentityServiceManager;
import com.alrodor.identity.base.blog.CryptoManager;
import com.alrodor.identity.base.log.xLogger;
import com.alrodor.identity.base.utils.CameraUtil;
import com.alrodor.identity.base.utils.ImageUtils;
import com.alrodor.identity.base.utils.ZipUtils;
import com.alrodor.identity.face.photinus.OnVideoWriteListener;
import com.alrodor.identity.face.photinus.PhotinusCallbackListener;
import com.alrodor.identity.face.photinus.PhotinusEmulator;
import com.alrodor.identity.face.photinus.PhotinusFrame;
import com.alrodor.identity.face.photinus.VideoEncoderHelper;
import com.alrodor.identity.face.photinus.VideoFormatConfig;
import com.alrodor.identity.face.ui.ToygerActivity;
import com.alrodor.identity.face.utils.ChameleonHelper;
import com.alrodor.identity.platform.IdentityCenter;
import com.alrodor.identity.platform.IdentityConst;
import com.alrodor.identity.platform.camera.CameraParams;
import com.alrodor.identity.platform.camera.ICameraCallback;
import com.alrodor.identity.platform.camera.ICameraInterface;
import com.alrodor.identity.platform.config.AndroidClientConfig;
import com.alrodor.identity.platform.config.DeviceSetting;
import com.alrodor.identity.platform.config.IdentityFarNearConfig;
import com.alrodor.identity.platform.log.RecordLevel;
import com.alrodor.identity.platform.log.RecordService;
import com.alrodor.identity.platform.utils.MiscUtil;
import com.alrodor.identity.platform.utils.SsExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One object takes three callback roles: camera frames (ICameraCallback), Toyger results
 * (ToygerFaceCallback) and identity-service results (IdentityFaceCallback), so every handler reads
 * and writes the same fields.
 */
public class ToygerPresenter implements
        ToygerFaceCallback, ICameraCallback, IdentityFaceCallback {
    private static final String TAG = ToygerPresenter.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * onRelease sets it back to null, and the next getInstance call then builds a fresh presenter.
     */
    private static volatile ToygerPresenter instance;
    private FrameCallback frameCallback;
    private CryptoManager cryptoManager;
    private Context ctx;
    private Handler uiHandler;
    private Bitmap highQualityFaceImage;
    private Bitmap highQualityFarImage;
    private Bitmap highQualityNearImage;
    private ToygerFaceAttr highQualityFaceAttr;
    /**
     * Decides which preview frames are processed: only FACE_CAPTURING, FACE_CAPTURING_DARK and
     * PHOTINUS let a frame reach the algorithms, so setting FACE_COMPLETED stops processing.
     */
    private WorkState mWorkState = WorkState.INIT;
    /**
     * Holds the state that was active before entering PHOTINUS, so that state can be restored when
     * photinus collection is abandoned in onStateUpdated.
     */
    private WorkState mLastWorkState = WorkState.INIT;
    /**
     * Recomputed on every onEvent call: 0 while FACE_CAPTURING, otherwise 1, and forced to 1 by
     * event -1. It is passed as the last argument of each TGFrame.
     */
    private int mWorkFrameType = 0;
    /**
     * Guards onPreviewFrame against overlapping processing: getAndSet drops any frame that arrives
     * while the previous one is still being handled. clear() replaces the object so each session
     * starts with false.
     */
    private AtomicBoolean isProcessingImage = new AtomicBoolean(false);
    /**
     * Gates Toyger processImage calls. onFaceStateUpdate clears it on state 101 and sets it again
     * on 102.
     */
    private final AtomicBoolean isTurnOnProcessing = new AtomicBoolean(true);
    private ToygerFaceService mToygerFaceService;
    private BaseIdentityFaceService mIdentityFaceService;
    private ICameraInterface mCameraInterface;
    private ChameleonHelper chameleonHelper;
    /**
     * True while preview frames are being copied into the photinus emulator. It is set when the
     * PHOTINUS phase starts and cleared on abandon, on onFilesReady and in clear().
     */
    private boolean forwardFrameToPhotinus = false;
    /**
     * Makes startFarNear fire once per attempt in onStateUpdated. resetFaceHandle and
     * resetOutVideoParams re-arm it.
     */
    private boolean forwardFrameToFarNear = false;
    private PhotinusEmulator photinusInstance;
    /**
     * When true, the next photinus frame initializes the emulator first. It is set back to true
     * whenever collection is abandoned so the next attempt initializes again.
     */
    private boolean photinusIsFirstFrame = true;
    private String photinusMetadataFilePath;
    private int photinusFrameRotation;
    private Long photinusCollectionStartTime;
    private String photinusVideoPath;
    private String videoPath;
    /**
     * Set by identity face state 101 and cleared by 102; while it is true, onStateUpdated will not
     * start far/near guidance.
     */
    private boolean faceCovered = false;
    /**
     * Rolling buffer of recent preview frames; saveVideoFrame keeps it at 31 frames at most by
     * dropping the oldest.
     */
    private CopyOnWriteArrayList<CameraData> videoDataFrames;
    /**
     * Snapshot of videoDataFrames that becomes the verification video. Once it is non-empty,
     * saveVideoFrame stops buffering.
     */
    private CopyOnWriteArrayList<CameraData> outVideoDataFrames;
    private boolean useVideo = false;
    private boolean usePhotinus = false;
    private boolean isToygerCameraInited = false;

    private boolean isFarNear = false;

    /**
     * Frame cap for the video: setOutVideoDataFrames trims the snapshot to this many frames, while
     * the rolling buffer can briefly hold one more.
     */
    private final int maxOutputFrame = 30;

    /**
     * Frames still recorded after an action passes. recordFaceOutFrames sets it to 5, so frames
     * see 4, 3, 2, 1, 0 and are saved, and the sixth frame (value -1) triggers the snapshot
     * instead.
     */
    private int frameCountAfterAction = 5;

    /**
     * Set when recordFaceOutFrames sees state 11, 14 or 15, which starts the post-action countdown
     * in saveVideoFrame; every reset path clears it.
     */
    private boolean blinkPassed = false;

    public void setCryptoManager(CryptoManager cryptoManager) {
        this.cryptoManager = cryptoManager;
    }

    public CryptoManager getCryptoManager() {
        return cryptoManager;
    }

    /**
     * Collects Toyger configuration in two steps: initToygerFaceService fills keys during init,
     * and initToygerCameraParams adds the camera keys on the first frame and then applies them all
     * through config().
     */
    private Map<String, Object> toygerParams = new HashMap<>();
    private boolean isMsgBoxPopuped = false;
    /**
     * Ensures the backup face bitmap is taken at most once per session; clear() resets it.
     */
    private boolean isGetBackupFaceBitmap = false;
    /**
     * Last messageCode forwarded in onStateUpdated; onPreviewFrame checks it for 11 or 2 to
     * capture the backup bitmap.
     */
    private int livenessFaceState;
    private ToygerPresenter() {
    }

    /**
     * Lazy creation with double-checked locking on the class lock; the outer check avoids locking
     * once the instance exists.
     */
    public static ToygerPresenter getInstance() {
        if (instance == null) {
            synchronized (ToygerPresenter.class) {
                if (instance == null) {
                    instance = new ToygerPresenter();
                }
            }
        }
        return instance;
    }

    public void setUsePhotinus(boolean usePhotinus) {
        this.usePhotinus = usePhotinus;
    }

    public boolean isUsePhotinus() {
        return usePhotinus;
    }

    /**
     * Returns an empty string when there is no photinus instance. When the emulator returns a
     * non-empty zip path, that path replaces photinusVideoPath locally only; IdentityCenter is not
     * updated here. It reads the camera size, so mCameraInterface must be set.
     */
    public String zipPhotinusFrames() {
        String photinusZipFilePath = "";
        if (photinusInstance != null) {
            photinusZipFilePath = photinusInstance.zipPhotinusFrames(photinusVideoPath, mCameraInterface.getColorWidth(), mCameraInterface.getColorHeight(), calcAlgorithmAngle());
            if (!TextUtils.isEmpty(photinusZipFilePath)) {
                photinusVideoPath = photinusZipFilePath;
            }
        }
        return photinusZipFilePath;
    }

    public boolean isFarNear() {
        return isFarNear;
    }

    public void setFarNear(boolean farNear) {
        isFarNear = farNear;
    }

    public void stopFarNear() {
        stopFarNear(false);
    }

    /**
     * Does nothing unless far/near is active. It turns off the identity service's far/near action
     * and clears the flag; with reset=true it also asks ToygerActivity to restore the ellipse hole
     * view, using an empty listener.
     */
    public void stopFarNear(boolean reset) {
        if (!isFarNear()) {
            return;
        }
        if (mIdentityFaceService != null) {
            mIdentityFaceService.setFarNeatAction(false);
        }
        setFarNear(false);
        if (reset) {
            if (ctx instanceof ToygerActivity) {
                ((ToygerActivity) ctx).resetEllipseHoleView(new AnimatorListenerAdapter() {

                });
            }
        }
    }

    /**
     * Does nothing if far/near is already active or ctx is not a ToygerActivity. The flag is set
     * at once, but the identity service's far/near action is enabled only after the shrink
     * animation ends, followed by a 100 ms sleep on the thread that runs the animation callback.
     */
    public void startFarNear() {
        if (isFarNear()) {
            return;
        }
        if (ctx instanceof ToygerActivity) {
            ToygerActivity toygerActivity = (ToygerActivity) ctx;
            setFarNear(true);
            toygerActivity.shrinkEllipseHoleView(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        if (mIdentityFaceService != null) {
                            mIdentityFaceService.setFarNeatAction(true);
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interruption during the sleep is rethrown unchecked, because the
                        // listener method cannot declare InterruptedException.
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }

    public void setMsgBoxPopuped(boolean msgBoxPopuped) {
        isMsgBoxPopuped = msgBoxPopuped;
    }

    /**
     * The path is stored here and also in IdentityCenter, so readers of either see the same value;
     * null clears both.
     */
    public void setPhotinusVideoPath(String photinusVideoPath) {
        this.photinusVideoPath = photinusVideoPath;
        IdentityCenter.getInstance().setPhotinusVideoPath(photinusVideoPath);
    }

    /**
     * Stored locally and in IdentityCenter; zipVideoFrames and the video listener write it through
     * this setter, and null clears both.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        IdentityCenter.getInstance().setVerifyVideoPath(videoPath);
    }

    /**
     * Returns false if the Toyger service fails to init or PhotinusEmulator cannot be built.
     * clear() runs first so flags, bitmaps and any previous emulator from an earlier session do
     * not carry over. The Toyger parameters are only stored here; they reach the service on the
     * first preview frame.
     */
    public boolean init(Context c, Handler handler, ICameraInterface cameraService, FrameCallback frameCallback) {
        clear();
        ctx = c;
        uiHandler = handler;
        mCameraInterface = cameraService;
        this.frameCallback = frameCallback;
        //初始化人脸算法lib
        mToygerFaceService = new ToygerFaceService();
        // The identity service is looked up by class name and may be null; every later use checks
        // it.
        mIdentityFaceService = IdentityServiceManager.getIdentityService("com.alrodor.identity.service.IdentityFaceService", BaseIdentityFaceService.class);
        boolean enabled = mToygerFaceService.init(c, false, this);
        if (!enabled) {
            return false;
        }
        //初始化光影实例
        usePhotinus = IdentityCenter.getInstance().isContainsPhotinus();
        if (usePhotinus) {
            try {
                photinusInstance = new PhotinusEmulator();
            } catch (Throwable e) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ClientConfigError",
                        "status", Log.getStackTraceString(e));
                return false;
            }
        }

        if (IdentityCenter.getInstance().isChameleonFrameEnable()) {
            chameleonHelper = new ChameleonHelper();
        }
        //设置是否使用视频
        setUseVideo(TextUtils.equals("Y", IdentityCenter.getInstance().getDocVideo()));
        //初始化人脸算法参数
        initToygerFaceService(IdentityCenter.getInstance().getAndroidClientConfig());
        //设置人脸识别状态
        mWorkState = WorkState.FACE_CAPTURING;
        //重新设置远近引导阈值
        initIdentityService();
        return true;
    }

    public boolean getUseVideo() {
        return useVideo;
    }

    /**
     * Synchronized toggle. Enabling creates both buffers or empties them and resets the countdown
     * flags. Disabling leaves the buffers untouched but stops saveVideoFrame and
     * recordFaceOutFrames from running.
     */
    public synchronized void setUseVideo(boolean useVideo) {
        this.useVideo = useVideo;
        if (useVideo) {
            if (videoDataFrames == null) {
                videoDataFrames = new CopyOnWriteArrayList<>();
            } else {
                cleanCameraData(videoDataFrames);
            }
            if (outVideoDataFrames == null) {
                outVideoDataFrames = new CopyOnWriteArrayList<>();
            } else {
                cleanCameraData(outVideoDataFrames);
            }
            resetOutVideoParams();
        }
    }

    /**
     * Builds the identity algorithm config from IdentityCenter and inits the service with this
     * presenter as callback. A null service or a failed init is only logged, so init() still
     * returns true.
     */
    private void initIdentityService() {
        if (mIdentityFaceService == null) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ConfigIdentityService", "config", "IdentityFaceService is null");
            return;
        } else {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_DEBUG, "ConfigIdentityService", "config", "IdentityFaceService ");
        }
        try {
            IdentityFarNearConfig  farNearConfig = IdentityCenter.getInstance().getFarNearConfig();
            String appQualityCheck = IdentityCenter.getInstance().getAppQualityCheck();
            IdentityAlgConfig config = new IdentityAlgConfig();
            // Quality check is enabled only when the setting is exactly "Y".
            if (appQualityCheck != null && "Y".equals(appQualityCheck)) {
                config.isOpenQualityCheck = true;
            }
            // The far/near liveness combination is requested only when IdentityCenter reports
            // far/near.
            if (IdentityCenter.getInstance().isContainsFarNear()) {
                config.livenessCombinations = "faceFarNearLiveness";
            }
            config.detectImageFormat = 4;
            // Far/near thresholds are copied only when a far/near config exists; otherwise the
            // IdentityAlgConfig defaults stay.
            if (farNearConfig != null) {
                config.maxFarThreshold = farNearConfig.maxFarThreshold;
                config.minFarThreshold = farNearConfig.minFarThreshold;
                config.maxNearThreshold = farNearConfig.maxNearThreshold;
                config.minNearThreshold = farNearConfig.minNearThreshold;
            }
            boolean enabled = mIdentityFaceService.init(ctx, config, this);
            if (!enabled) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "IdentityFaceService", "status",
                        "error");
            }
        } catch (Exception e) {
            // Any exception while building or initializing is logged at info level and then
            // dropped.
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ToygerFaceService", "init error" + e.getMessage());
        }

    }

    /**
     * 数据清理
     */
    private void clear() {
        // Resets per-session state before init. It leaves the far/near bitmaps, the video buffers
        // and mLastWorkState untouched, and stopFarNear() runs without resetting the ellipse view.
        highQualityFaceAttr = null;
        highQualityFaceImage = null;
        mWorkState = WorkState.INIT;
        isProcessingImage = new AtomicBoolean(false);
        isToygerCameraInited = false;
        // Set to true here, but init replaces it right away with the IdentityCenter value.
        usePhotinus = true;
        photinusMetadataFilePath = null;
        forwardFrameToPhotinus = false;
        photinusIsFirstFrame = true;
        //清理光影实例数据
        try {
            // The previous emulator is discarded before a new one can be created, and any error
            // from discard is only recorded.
            if (photinusInstance != null) {
                photinusInstance.discard();
                photinusInstance = null;
            }
        } catch (Throwable e) {
            RecordService.getInstance().recordException(e);
        }
        isMsgBoxPopuped = false;
        isGetBackupFaceBitmap = false;
        livenessFaceState = 0;
        stopFarNear();
        faceCovered = false;
    }

    /**
     * Porting, public key and serializer are always stored. Verify mode and the algorithm and
     * upload JSON are added only when both algorithm and upload configs exist, and the service
     * applies the map later in initToygerCameraParams.
     */
    private void initToygerFaceService(AndroidClientConfig config) {
        toygerParams.put("porting", "JRCloud");
        toygerParams.put("pubkey", getPublicKey());
        // The serializer value is stored as the string "1".
        toygerParams.put("meta_serializer", Integer.toString(1));
        if (config != null) {
            if (config.getAlgorithm() != null && config.getUpload() != null) {
                toygerParams.put("LocalMatchingCommand", config.getVerifyMode());
                toygerParams.put("algorithmConfig", config.getAlgorithm().toJSONString());
                toygerParams.put("uploadConfig", config.getUpload().toJSONString());
            }
        }
    }

    /**
     * Drops the context, handler and camera references and releases both services and the
     * emulator. Errors from the Toyger release and the emulator are swallowed or recorded, while
     * the identity service release is not wrapped. Clearing the singleton means later getInstance
     * calls build a new presenter.
     */
    public void onRelease() {
        if (mCameraInterface != null) {
            mCameraInterface = null;
        }
        if (ctx != null) {
            ctx = null;
        }
        if (uiHandler != null) {
            uiHandler = null;
        }
        if (mToygerFaceService != null) {
            try {
                mToygerFaceService.release();
            } catch (Exception ignored) {
            }
        }
        if (mIdentityFaceService != null) {
            mIdentityFaceService.release();
        }
        if (chameleonHelper != null) {
            chameleonHelper.resetChameleonFlag();
            chameleonHelper = null;
        }
        //释放光影实例
        try {
            if (photinusInstance != null) {
                photinusInstance.discard();
                photinusInstance = null;
            }
        } catch (Throwable e) {
            RecordService.getInstance().recordException(e);
        }
        instance = null;
        // Only the flag is cleared here; the identity service is not told to stop far/near.
        setFarNear(false);
    }

    public ChameleonHelper getChameleonHelper() {
        return chameleonHelper;
    }

    /**
     * Forwards the retry count to the Toyger service and ignores any exception it throws.
     */
    public void retry(int retryCount) {
        if (mToygerFaceService != null) {
            try {
                mToygerFaceService.retry(retryCount);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Resets the Toyger algorithm state and ignores any exception; onStateUpdated and
     * onFaceStateUpdate call it when the face is lost or covered.
     */
    public void resetToygerFaceService() {
        if (mToygerFaceService != null) {
            try {
                mToygerFaceService.reset();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Resets only the identity service; the far/near flag and the UI are handled by stopFarNear.
     */
    public void resetFarNear() {
        if (mIdentityFaceService != null) {
            mIdentityFaceService.reset();
        }
    }

    private String getPublicKey() {
        // Reads the key from the app assets through ctx, so it works only after init has set the
        // context.
        return MiscUtil.readAssetsFile(ctx, "bid-log-key-public.key");
    }

    @Override
    public void onSurfaceCreated() {
        // Hands the open Camera to the chameleon helper when both exist; mCameraInterface must be
        // non-null when the surface is created.
        Camera camera = mCameraInterface.getCamera();
        if (camera != null && chameleonHelper != null) {
            chameleonHelper.setCamera(camera);
        }
    }

    @Override
    public void onSurfaceChanged(double width, double height) {
        if (uiHandler != null) {
            // Posts 901 with the surface size truncated to int, e.g. 1080.7 x 1920.0 becomes
            // arg1=1080, arg2=1920.
            Message message = Message.obtain();
            message.what = 901;
            message.arg1 = (int) width;
            message.arg2 = (int) height;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        if (mCameraInterface != null) {
            mCameraInterface.releaseCamera();
        }
    }

    @Override
    public void onError(int code, Throwable throwable) {
        String errorMsg;
        switch (code) {
            case 100:
                errorMsg = IdentityConst.CodeConstants.CODE_ERROR_CAMERA_NO_FOUND;
                break;
            case 101:
                //上报异常
                if (throwable != null) {
                    RecordService.getInstance().recordException(throwable);
                }
                errorMsg = IdentityConst.CodeConstants.CODE_ERROR_CAMERA_OPEN_ERROR;
                break;
            case 102:
                errorMsg = IdentityConst.CodeConstants.CODE_ERROR_CAMERA_STREAM_ERROR;
                break;
            default:
                errorMsg = "unkown Camera Code =>" + code;
                break;
        }

        sendError(errorMsg);
    }

    private void sendError(String msg) {
        // Posts 903 with the error string as obj; when the handler is gone the error is dropped
        // without a record.
        if (uiHandler != null) {
            Message message = Message.obtain();
            message.what = 903;
            message.obj = msg;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 发送消息
     */
    private synchronized void sendHandlerMsgID(int msgId) {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(msgId);
        }
    }

    /**
     * Runs only while video is on. Buffering stops once a snapshot exists. After an action passes,
     * the countdown lets five more frames in and then takes the snapshot instead of saving the
     * frame.
     */
    private void saveVideoFrame(CameraData cameraData) {
        if (outVideoDataFrames != null && !outVideoDataFrames.isEmpty()) {
            return;
        }
        xLogger.d(TAG, "saveVideoFrame blinkPassed:" + blinkPassed);
        if (blinkPassed) {
            frameCountAfterAction--;
            if (frameCountAfterAction < 0) {
                setOutVideoDataFrames();
                return;
            }
        }
        if (videoDataFrames == null) {
            videoDataFrames = new CopyOnWriteArrayList<>();
        }
        // Removing before adding keeps the buffer at 31 at most: at size 31 one frame is dropped
        // and one added, so it stays 31 until setOutVideoDataFrames trims the snapshot to 30.
        if (videoDataFrames.size() > maxOutputFrame) {
            videoDataFrames.remove(0);
        }
        videoDataFrames.add(cameraData);
        xLogger.d(TAG, "saveVideoFrame videoDataFrames:" + videoDataFrames.size());
    }

    /**
     * Clears only the snapshot; the rolling buffer is kept, and an empty snapshot lets
     * saveVideoFrame start buffering again.
     */
    public void cleanCameraData() {
        if (outVideoDataFrames != null && !outVideoDataFrames.isEmpty()) {
            outVideoDataFrames.clear();
        }
    }

    //生成视频,视频生成后会回调PhotinusOnVideoWrite，回调中返回视频路径
    private void onCompleteMakeVideo(Context ctx, String path, CopyOnWriteArrayList<CameraData> cameraDatas) {
        if (uiHandler != null) {
            //先判断配置是否使用了生成视频
            boolean isCreateVideo = ToygerPresenter.getInstance().getUseVideo();
            if (isCreateVideo) {
                try {
                    int videoAlgorithmAngle;
                    int videoPreviewWidth;
                    int videoPreviewHeight;
                    // The first buffered frame gives the rotation and size because onPreviewFrame
                    // wrote the angle into each frame; with no frames the current camera values
                    // are used instead.
                    if (cameraDatas.size() > 0) {
                        xLogger.d(TAG, "onCompleteMakeVideo:" + cameraDatas.size());
                        videoAlgorithmAngle = cameraDatas.get(0).getRotateAngle();
                        videoPreviewWidth = cameraDatas.get(0).getPreviewWidth();
                        videoPreviewHeight = cameraDatas.get(0).getPreviewHeight();
                    } else {
                        xLogger.d(TAG, "onCompleteMakeVideo: is null");
                        videoAlgorithmAngle = calcAlgorithmAngle();
                        videoPreviewWidth = mCameraInterface.getPreviewWidth();
                        videoPreviewHeight = mCameraInterface.getPreviewHeight();
                    }
                    VideoEncoderHelper.encode(ctx, CameraUtil.toBufferList(cameraDatas),
                            videoAlgorithmAngle, videoPreviewWidth, videoPreviewHeight,
                            path, VideoFormatConfig.L, new PhotinusOnVideoWrite(this));
                } catch (Throwable e) {
                    sendHandlerMsgID(902);
                }
            } else {
                sendHandlerMsgID(902);
            }
        } else {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "TOYGER_UI_MSG_ERROR_CODE",
                    "onCompleteMakeVideo", "uiHandler is null");
        }
    }

    /**
     * 计算算法输入角度
     */
    private int calcAlgorithmAngle() {
        int algorithmAngle = 0;
        if (mCameraInterface != null) {
            algorithmAngle = mCameraInterface.getCameraViewRotation();
            boolean isBackCamera = isBackCamera();
            if (!isBackCamera) {
                algorithmAngle = (360 - algorithmAngle) % 360;
            }
        }

        AndroidClientConfig config = IdentityCenter.getInstance().getAndroidClientConfig();
        if (config != null && config.getDeviceSettings() != null && config.getDeviceSettings().length > 0) {
            DeviceSetting setting = config.getDeviceSettings()[0];
            if (setting.isAlgorithmAuto()) {
                if (mCameraInterface != null) {
                    algorithmAngle = mCameraInterface.getCameraViewRotation();
                    boolean isBackCamera = isBackCamera();
                    if (!isBackCamera) {
                        algorithmAngle = (360 - algorithmAngle) % 360;
                    }
                }
            } else {
                algorithmAngle = setting.getAlgorithmAngle();
            }
        }
        return algorithmAngle;
    }

    //获取相机frame callback
    @Override
    public void onPreviewFrame(CameraData cameraData) {
        // While a message box is shown, frames are dropped, including photinus and video
        // buffering.
        if (isMsgBoxPopuped) {
            return;
        }
        // The first frame of the session pushes the camera intrinsics and the parameter map into
        // the Toyger service; clear() re-arms this for the next session.
        if (!isToygerCameraInited) {
            initToygerCameraParams(cameraData);
            isToygerCameraInited = true;
        }
        if (WorkState.PHOTINUS == mWorkState) {
            if (forwardFrameToPhotinus) {
                photinusOnPreview(cameraData);
            }
        }

        // Any other state, such as INIT or FACE_COMPLETED, stops here after photinus forwarding.
        if (mWorkState != WorkState.FACE_CAPTURING
                && mWorkState != WorkState.FACE_CAPTURING_DARK
                && mWorkState != WorkState.PHOTINUS) {
            return;
        }
        // If a frame is still being processed, this one is skipped; the flag is released further
        // down, after both services have had the frame.
        if (isProcessingImage.getAndSet(true)) {
            return;
        }
        // The angle is stored in the CameraData so buffered frames carry their own rotation into
        // onCompleteMakeVideo.
        int algorithmAngle = calcAlgorithAngle();
        cameraData.setRotateAngle(algorithmAngle);

        if (ToygerPresenter.getInstance().getUseVideo()) {
            saveVideoFrame(cameraData);
        }
        try {
            // Feeds the raw array to ZIMFinallImage; exceptions, for example from a buffer without
            // an accessible array, are ignored so the frame still reaches the algorithms.
            byte[] array = cameraData.getColorData().array();
            ZIMFinallImage.getInstance().setImageData(array, cameraData.getColorWidth(), cameraData.getColorHeight(), algorithmAngle);
        } catch (Exception e) {
        }
        //每一帧的回调
        if (frameCallback != null) {
            frameCallback.onFrameAvailable();
        }
        // Left null when the frame has no color data, and depthFrame stays null without depth
        // data; both are passed to processImage as they are.
        ArrayList<TGFrame> colorFrames = null;
        if (cameraData.getColorData() != null) {
            colorFrames = new ArrayList<>();
            TGFrame frame = new TGFrame(cameraData.getColorData(),
                    cameraData.getColorWidth(),
                    cameraData.getColorHeight(),
                    algorithmAngle,
                    cameraData.getColorFrameMode(),
                    mWorkFrameType);
            colorFrames.add(frame);
        }

        TGDepthFrame depthFrame = null;
        if (cameraData.getDepthData() != null) {
            depthFrame = new TGDepthFrame(
                    cameraData.getDepthData(),
                    cameraData.getDepthWidth(),
                    cameraData.getDepthHeight(),
                    algorithmAngle
            );
        }

        //开始处理图片的时候调用
        if (mToygerFaceService != null
                && isTurnOnProcessing.get()) {
            mToygerFaceService.processImage(colorFrames, depthFrame);
        }

        if (mIdentityFaceService != null && cameraData.getColorData() != null) {
            // Frame type is 0 for normal capturing and 1 for the dark or photinus states.
            int type = mWorkState == WorkState.FACE_CAPTURING ? 0 : 1;
            try {
                processImage(new IDFrame(cameraData.nv21,
                        cameraData.getColorWidth(),
                        cameraData.getColorHeight(),
                        algorithmAngle,
                        cameraData.getColorFrameMode(),
                        type));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        isProcessingImage.set(false);

        // Once per session, when the last forwarded messageCode is 11 or 2, the current frame is
        // rotated into a bitmap and stored as the backup face image.
        if (!isGetBackupFaceBitmap) {
            if (livenessFaceState == 11 ||
                    livenessFaceState == 2) {
                isGetBackupFaceBitmap = true;
                Bitmap frameFaceBitmap = getFrameFaceBitmap(cameraData, algorithmAngle);
                IdentityCenter.getInstance().setBackupFaceBitmap(frameFaceBitmap);
            }
        }
        // A chameleon frame match also finishes the capture: through the photinus picture path
        // when photinus is on, otherwise straight to onToygerComplete.
        if (chameleonHelper != null) {
            if (chameleonHelper.checkChameleonFrame(cameraData)) {
                //如果开启光影，则截取一帧照片并且获取元数据exif
                if (usePhotinus) {
                    photinusTakePictureAndGetExif();
                } else {
                    onToygerComplete();
                }
            }
        }
    }

    /**
     * The first forwarded frame initializes the emulator with the frame size. Each frame is then
     * copied and tagged with the rotation saved during initialization.
     */
    private void photinusOnPreview(CameraData cameraData) {
        if (photinusIsFirstFrame) {
            photinusInitialize(cameraData.getColorWidth(), cameraData.getColorHeight());
            photinusIsFirstFrame = false;
        }
        byte[] bytes = getCameraByte(cameraData);
        PhotinusFrame videoFrame = new PhotinusFrame(bytes);
        videoFrame.rotation = photinusFrameRotation;
        photinusInstance.addFrame(videoFrame);

    }

    /**
     * For an array-backed buffer the whole backing array is copied. A read-only or unsupported
     * buffer falls back to reading the remaining bytes, which moves its position. Any other error
     * drains the buffer and is rethrown.
     */
    private byte[] getCameraByte(CameraData cameraData) {
        byte[] copy = null;
        ByteBuffer byteBuffer = cameraData.getColorData();
        try {
            byte[] array = byteBuffer.array();
            copy = new byte[array.length];
            System.arraycopy(array, 0, copy, 0, array.length);
        } catch (ReadOnlyBufferException e) {
            if (copy == null) {
                copy = new byte[byteBuffer.remaining()];
                byteBuffer.get(copy);
            }
        } catch (UnsupportedOperationException ex) {
            if (copy == null) {
                copy = new byte[byteBuffer.remaining()];
                byteBuffer.get(copy);
            }
        } catch (Throwable t) {
            if (copy == null) {
                byteBuffer.get(new byte[byteBuffer.remaining()]);
            }
            throw t;
        }
        return copy;
    }

    /**
     * Posts 916 before initializing. On success it records the view rotation for frame tagging and
     * the start time used by onFilesReady for the elapsed-time event, registers the callback
     * listener, and begins collection. A failed init returns false and skips all of these.
     */
    private boolean photinusInitialize(int colorWidth, int colorHeight) {
        sendHandlerMsgID(916);

        // 初始化光影真实模式
        boolean result = photinusInstance.initialize(ctx, colorWidth, colorHeight,
                ToygerPresenter.getInstance().calcAlgorithmAngle(),
                0, 4, 2, false);
        if (!result) {
            return false;
        }
        photinusFrameRotation = mCameraInterface.getCameraViewRotation();
        photinusCollectionStartTime = System.currentTimeMillis();
        photinusInstance.setCallbackListener(new PhotinusCallback(getInstance()));
        photinusInstance.begin();
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "photinusStart", "usePhotinus", String.valueOf(usePhotinus));
        return true;
    }

    /**
     * Turns the NV21 frame into JPEG at quality 100 using the preview size, decodes it, and
     * rotates it by the algorithm angle. It returns null when decoding fails or an exception
     * occurs, and the stream is closed in every case.
     */
    private Bitmap getFrameFaceBitmap(CameraData cameraData, int algorithmAngle) {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        try {
            byte[] nv21 = cameraData.getColorData().array();
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, cameraData.getPreviewWidth(), cameraData.getPreviewHeight(), null);
            Rect rect = new Rect(0, 0, cameraData.getPreviewWidth(), cameraData.getPreviewHeight());
            image.compressToJpeg(rect, 100, outstr);
            byte[] imageFrameData = outstr.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageFrameData, 0, imageFrameData.length);
            if (bitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(algorithmAngle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MiscUtil.safeClose(outstr);
        }
        return null;
    }

    /**
     * Posts 913, then finishes through photinus or onToygerComplete unless the chameleon helper
     * exists and accepts step 4. In that case completion is left to the chameleon frame check in
     * onPreviewFrame. It always returns true.
     */
    @Override
    public boolean onComplete(int imageWidth, byte[] rgb, byte[] depth, boolean stopProcessing) {
        SsExt.logPoint(SsExt.QMConstants.QM_FACE_COMPLETE, null);
        xLogger.d(TAG, "onComplete:[usePhotinus]" + usePhotinus +
                " Thread Name:" + Thread.currentThread());
        sendHandlerMsgID(913);
        if (usePhotinus) {
            if (chameleonHelper == null || !chameleonHelper.checkAndSetChameleon(4)) {
                //如果开启光影，则截取一帧照片并且获取元数据exif
                photinusTakePictureAndGetExif();
            }
        } else {
            if (chameleonHelper == null || !chameleonHelper.checkAndSetChameleon(4)) {
                onToygerComplete();
            }
        }
        return true;
    }

    /**
     * Posted to the UI handler, so nothing happens once the handler is gone; the photinus flow
     * then reaches onToygerComplete through PhotinusCallback.onFilesReady.
     */
    private void photinusTakePictureAndGetExif() {
        sendHandlerRunnable(new Runnable() {
            @Override
            public void run() {
                photinusInstance.takeNoPhotoAndComplete();
            }
        });
    }

    /**
     * Synchronized like sendHandlerMsgID; runnables are dropped silently when there is no handler.
     */
    private synchronized void sendHandlerRunnable(Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.post(runnable);
        }
    }

    @Override
    public boolean onHighQualityFrame(Bitmap bitmap, ToygerFaceAttr attr) {
        xLogger.d(TAG, "onHighQualityFrame: " + bitmap);
        if (bitmap != null) {
            setHighQualityFaceImage(bitmap);
            setHighQualityFaceAttr(attr);
            // 只输出到调试模式中
            if (IdentityCenter.getInstance().isDebugTool()) {
                final File frame = new File(ctx.getFilesDir(), "onHighQualityFrame.jpeg");
                saveBitmapToFile(bitmap, frame);
            }
        }
        return true;
    }

    /**
     * 保存图片
     */
    private void saveBitmapToFile(final Bitmap frame, final File imageFile) {
        ExecutorService executor = Executors.newFixedThreadPool(3);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ImageUtils.saveBitmapToFile(frame, imageFile);
            }
        });
        executor.shutdown();
    }


    @Override
    public boolean onStateUpdated(ToygerFaceState state, ToygerFaceAttr faceAttr, Map<String, Object> map) {
        xLogger.d(TAG, "onStateUpdated: [messageCode]" + state.messageCode + " [staticMessage]" + state.staticMessage);
        int messageCode = state.messageCode;
        int staticMessage = state.staticMessage;
        // Attributes go to ZIMFinallImage only when present.
        if (faceAttr != null) {
            ZIMFinallImage.getInstance().addAttrToArray(faceAttr);

            ZIMFinallImage.getInstance().shouldUseContent(faceAttr);
        }

        if (staticMessage == 6 && faceAttr.hasFace) {
            String model = IdentityCenter.getInstance().getModel();
            // For the photinus model the previous state is saved and frames start going to the
            // emulator; the forward flag keeps this from repeating while the phase runs.
            if ("PHOTINUS_LIVENESS".equals(model)) {
                if (!forwardFrameToPhotinus) {
                    mLastWorkState = mWorkState;//保存之前的状态
                    mWorkState = WorkState.PHOTINUS;//进入光影活体状态
                    forwardFrameToPhotinus = true;
                }
            } else if ("PHOTINUS_FAR_NEAR_LIVENESS".equals(model)) {
                // While the face is reported covered, far/near is not started.
                // forwardFrameToFarNear is cleared again in resetFaceHandle and resetOutVideoParams.
                if (!forwardFrameToFarNear && !faceCovered) {
                    forwardFrameToFarNear = true;
                    startFarNear();
                }
            }
        } else {
            // If the face state leaves 6 with a non-zero static message during photinus
            // collection, the UI gets 914, the earlier state is restored, and the emulator
            // abandons the collection; the next attempt initializes it again.
            if (forwardFrameToPhotinus && staticMessage != 0) {
                //光影尚未完成采集时，发送光影取消消息并放弃本次采集
                Message message = Message.obtain();
                message.what = 914;
                sendHandlerMsg(message);
                forwardFrameToPhotinus = false;
                mWorkState = mLastWorkState;//恢复之前的状态
                photinusIsFirstFrame = true;
                photinusInstance.abandon();
            }
        }

        // Static message 1 resets the action, the Toyger service, the frame index, the video
        // snapshot and the countdown flags, so the next attempt starts from an empty snapshot.
        if (staticMessage == 1) {
            blinkPassed = false;
            resetFaceHandle();
            resetToygerFaceService();
            if(frameCallback != null){
                frameCallback.resetIndex();
            }
            cleanCameraData();
            recordFaceOutFrames(1);
        }
        // livenessFaceState is updated only together with the 904 post, so without a handler the
        // backup-bitmap check in onPreviewFrame sees stale codes.
        if (uiHandler != null) {
            Message message = Message.obtain();
            message.what = 904;
            message.arg1 = messageCode;
            uiHandler.sendMessage(message);
            livenessFaceState = messageCode;
        }
        return true;
    }

    private void sendHandlerMsg(Message message) {
        if (uiHandler != null) {
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public boolean onEvent(int eventId, Map<String, Object> params) {
        String msg = "";
        // Reset on every event from the current state, so a -1 override lasts only until the next
        // event.
        mWorkFrameType = mWorkState == WorkState.FACE_CAPTURING ? 0 : 1;
        switch (eventId) {
            case -1:
                mWorkFrameType = 1;
                break;
            case -2:
                msg = IdentityConst.CodeConstants.CODE_TOYGER_MODEL_LOAD_ERROR;
                break;
            case -3:
                msg = IdentityConst.CodeConstants.CODE_TOYGER_LIVENESS_ERROR;
                break;
            case -4:
                msg = IdentityConst.CodeConstants.CODE_INIT_TOYGER_ERROR;
                break;
            case -42:
                recordFaceOutFrames(11);
                break;
            default:
                break;
        }
        // The library load runs only when a msg parameter exists; each outcome is recorded at
        // error level, followed by the msg itself.
        if (eventId == -42 || eventId == -8) {
            if (params != null) {
                if (params.get("msg") != null) {
                    try {
                        // 尝试加载 libliveness.so
                        System.loadLibrary("liveness");
                        xLogger.d("JNI", "Library loaded using System.loadLibrary");
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "JNI", "msg", "Library loaded using System.loadLibrary");
                    } catch (UnsatisfiedLinkError ex) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "JNI", "msg", "Failed to load library using System.loadLibrary: " + ex.getMessage());
                        // 如果失败，尝试使用绝对路径
                        String libPath = "/data/data/" + ctx.getPackageName() + "/lib/arm64-v8a/libliveness.so";
                        File libFile = new File(libPath);
                        if (libFile.exists()) {
                            try {
                                System.load(libFile.getAbsolutePath());
                                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "JNI", "msg", "Library loaded from: " + libFile.getAbsolutePath());
                            } catch (UnsatisfiedLinkError e) {
                                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "JNI", "msg", "Failed to load library from: " + libFile.getAbsolutePath() + " - " + e.getMessage());
                            }
                        } else {
                            xLogger.e("Library file does not exist at: " + libFile.getAbsolutePath());
                            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "JNI", "msg", "Library file does not exist at: " + libFile.getAbsolutePath());
                        }
                    }
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "toygerPresenter", "Error", String.valueOf(params.get("msg")));
                }
            }

        }

        if (!TextUtils.isEmpty(msg)) {
            sendError(msg);
        }
        return true;
    }

    //两张图片上的区域是统一的
    @Override
    public PointF onAlignDepthPoint(PointF colorPoint) {
        PointF ret = new PointF();
        ret.x = colorPoint.x;
        ret.y = colorPoint.y;

        if (mCameraInterface != null) {
            int colorWidth = mCameraInterface.getColorWidth();
            int colorHeight = mCameraInterface.getColorHeight();
            int depthWidth = mCameraInterface.getDepthWidth();
            int depthHeight = mCameraInterface.getDepthHeight();

            PointF colorPointPixels = new PointF();
            colorPointPixels.x = colorPoint.x * colorWidth;
            colorPointPixels.y = colorPoint.y * colorHeight;

            PointF dstPt = mCameraInterface.colorToDepth(colorPointPixels);
            ret.x = dstPt.x / depthWidth;
            ret.y = dstPt.y / depthHeight;
        }
        return ret;
    }


    /**
     * Completes the Toyger parameters with the mirror flag, intrinsics, extrinsics and ROI, then
     * applies the whole map at once. A rejected configuration is recorded and sent to the UI as
     * the init error.
     */
    private void initToygerCameraParams(CameraData cameraData) {
        ToygerCameraConfig params = new ToygerCameraConfig();
        if (mCameraInterface != null) {
            toygerParams.put(
                    "is_mirror", Boolean.toString(mCameraInterface.isMirror()));
            CameraParams cameraParams = mCameraInterface.getCameraParams();
            if (cameraParams != null) {
                params.colorIntrin = cameraParams.color_intrin;
                params.depthIntrin = cameraParams.depth_intrin;
                params.color2depthExtrin = cameraParams.extrin;
                params.isAligned = cameraParams.isAligned;
            }
            params.roiRect = mCameraInterface.getROI();
        }
        // The config object is stored even when no camera interface exists, in which case it keeps
        // its default fields.
        toygerParams.put("camera_config", params);
        if (mToygerFaceService != null) {
            boolean configured = mToygerFaceService.config(toygerParams);
            if (!configured) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "faceServiceConfig", "status", "error");
                sendError(IdentityConst.CodeConstants.CODE_INIT_TOYGER_ERROR);
            }
        }
    }

    /**
     * Per-frame angle used by onPreviewFrame. The logic matches calcAlgorithmAngle, but this
     * version reads the settings array length without a null check.
     */
    private int calcAlgorithAngle() {
        int algorithmAngle = 0;
        if (mCameraInterface != null) {
            algorithmAngle = mCameraInterface.getCameraViewRotation();
            //判断是否需要水平翻转
            boolean isBackCamera = isBackCamera();
            if (!isBackCamera) {
                algorithmAngle = (360 - algorithmAngle) % 360;
            }
        }
        //适配设备，如果需要则水平反转角度
        AndroidClientConfig config = IdentityCenter.getInstance().getAndroidClientConfig();
        if (config != null) {
            DeviceSetting[] settings = config.getDeviceSettings();
            if (settings.length > 0) {
                DeviceSetting setting = settings[0];
                if (setting.isAlgorithmAuto()) {
                    if (mCameraInterface != null) {
                        algorithmAngle = mCameraInterface.getCameraViewRotation();
                        //判断是否需要水平翻转
                        boolean isBackCamera = isBackCamera();
                        if (!isBackCamera) {
                            algorithmAngle = (360 - algorithmAngle) % 360;
                        }
                    }
                } else {
                    algorithmAngle = setting.getAlgorithmAngle();
                }
            }
        }
        return algorithmAngle;
    }

    /**
     * Returns true only when the first device setting exists, does not choose the camera
     * automatically, and names the back-facing camera id; every other case counts as front-facing,
     * which makes the angle mirrored.
     */
    private boolean isBackCamera() {
        boolean isBackCamera = false;
        AndroidClientConfig config = IdentityCenter.getInstance().getAndroidClientConfig();
        if (config == null) {
            return isBackCamera;
        }
        DeviceSetting[] settings = config.getDeviceSettings();
        if (settings.length > 0) {
            DeviceSetting setting = settings[0];
            if (setting != null && !setting.isCameraAuto()) {
                if (setting.getCameraID() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    isBackCamera = true;
                }
            }
        }
        return isBackCamera;
    }

    // get high-quality face image
    public Bitmap getHighQualityFaceImage() {
        // Logs a point for each read; the returned bitmap is the last non-null one from
        // onHighQualityFrame, or null after resetFaceHandle.
        SsExt.logPoint(SsExt.QMConstants.QM_GET_HIGH_QUALITY_FRAME, null);
        return highQualityFaceImage;
    }

    public Bitmap getHighQualityNearImage() {
        return highQualityNearImage;
    }

    public Bitmap getHighQualityFarImage() {
        return highQualityFarImage;
    }

    /**
     * Also publishes the bitmap to IdentityCenter; resetFaceHandle passes null to clear both
     * copies.
     */
    public void setHighQualityFaceImage(Bitmap highQualityFaceImage) {
        SsExt.logPoint(SsExt.QMConstants.QM_SET_HIGH_QUALITY_FRAME, null);
        this.highQualityFaceImage = highQualityFaceImage;
        IdentityCenter.getInstance().setFaceBitmap(highQualityFaceImage);
    }

    public ToygerFaceAttr getHighQualityFaceAttr() {
        return highQualityFaceAttr;
    }

    public void setHighQualityFaceAttr(ToygerFaceAttr highQualityFaceAttr) {
        this.highQualityFaceAttr = highQualityFaceAttr;
    }

    public WorkState getWorkState() {
        return mWorkState;
    }

    /**
     * Returns the previous state so the caller can restore it later.
     */
    public WorkState setWorkState(WorkState workState) {
        WorkState previousState = mWorkState;
        mWorkState = workState;
        return previousState;
    }


    /**
     * 获取认证视频路径
     */
    public String getVideoPath() {
        return videoPath;
    }

    public String getPhotinusVideoPath() {
        return photinusVideoPath;
    }

    /**
     * Fallback when video encoding fails: any old zip is deleted, the snapshot frames are zipped
     * with the given size and angle, and the zip becomes the video path. An exception clears both
     * the video path and the photinus path.
     */
    private void zipVideoFrames(int colorWidth, int colorHeight, int videoAlgorithmAngle) {
        try {
            String zipFilePath = ctx.getFilesDir().getAbsolutePath() + "/toyger_verify_video.zip";
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            ZipUtils.zipFiles(CameraUtil.toBufferList(outVideoDataFrames), zipFile, colorWidth, colorHeight, videoAlgorithmAngle);
            ToygerPresenter.getInstance().setVideoPath(zipFilePath);
        } catch (Exception e) {
            ToygerPresenter.getInstance().setVideoPath(null);
            ToygerPresenter.getInstance().setPhotinusVideoPath(null);
        }

    }

    /**
     * identity processImage
     */
    @Override
    public void processImage(IDFrame frame) {
        // Delegates the identity frame; onPreviewFrame wraps it so an exception here does not stop
        // the frame loop.
        if (mIdentityFaceService != null) {
            mIdentityFaceService.processImage(frame);
        }
    }

    @Override
    public void onFaceActionComplete(int steps) {
        if(steps == 7){
            stopFarNear();
            if (!forwardFrameToPhotinus) {
                mLastWorkState = mWorkState;//保存之前的状态
                mWorkState = WorkState.PHOTINUS;//进入光影活体状态
                forwardFrameToPhotinus = true;
            }
        }
        if (uiHandler != null) {
            Message message = Message.obtain();
            message.what = 912;
            message.arg1 = steps;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void preProcess() {

    }

    @Override
    public void onHighQualityFarFrame(Bitmap frame) {
        // Null frames are ignored, so an earlier far image stays; a non-null one is also published
        // to IdentityCenter.
        if (frame != null) {
            highQualityFarImage = frame;
            IdentityCenter.getInstance().setFarFaceBitmap(frame);
        }
    }

    @Override
    public void onHighQualityNearFrame(Bitmap frame) {
        // Same rule as the far frame: only non-null bitmaps replace the stored near image.
        if (frame != null) {
            highQualityNearImage = frame;
            IdentityCenter.getInstance().setNearFaceBitmap(frame);
        }
    }

    /**
     * Returns one attempt to its start: the activity's verify view, the countdown flags, far/near
     * with the ellipse reset, the identity service, the frame index, the video snapshot, and the
     * stored face image.
     */
    public void resetFaceHandle() {
        if (ctx instanceof ToygerActivity) {
            ((ToygerActivity) ctx).resetVerify();
        }
        blinkPassed = false;
        forwardFrameToFarNear = false;
        stopFarNear(true);
        resetFarNear();
        if (frameCallback != null) {
            frameCallback.resetIndex();
        }
        cleanCameraData();
        //清理缓存
        setHighQualityFaceImage(null);
    }

    @Override
    public void onFaceStateUpdate(int state, IDFaceAttr params) {
        if(state == 101){
            faceCovered = true;
            if(isTurnOnProcessing.compareAndSet(true,false)){
                resetToygerFaceService();
                resetFaceHandle();
                recordFaceOutFrames(1);
            }
        }else if(state == 102){
            isTurnOnProcessing.compareAndSet(false,true);
            faceCovered = false;
        }
        if (uiHandler != null) {
            Message message = Message.obtain();
            message.what = 911;
            message.arg1 = state;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void handleCaptureCompleted(int captureCode, Map<String, Object> params) {

    }

    /**
     * Receives a notice for each processed frame and a request to restart its index whenever the
     * attempt is reset.
     */
    public interface FrameCallback {
        void onFrameAvailable();

        void resetIndex();
    }

    /**
     * 采集完成
     */
    public void onToygerComplete() {
        if (uiHandler != null) {
            recordFaceOutFrames(902);
            sendHandlerRunnable(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            xLogger.d(TAG, "onToygerComplete:生成认证视频");
                            onCompleteMakeVideo(ctx, ToygerConst.TOYGER_VERIFY_VIDEO, outVideoDataFrames);
                        }
                    }).start();
                }
            });

        }
        mWorkState = WorkState.FACE_COMPLETED;
    }

    @Override
    public void onFaceUploadInfo(FaceInfo faceInfo) {

    }

    @Override
    public void onFaceUploadBitmap(byte[] bytes, ToygerFaceAttr toygerFaceAttr, String s) {

    }

    @Override
    public void onFaceBlobGenerate(String blob) {

    }

    @Override
    public void onAsyncUpload(int imageWidth, byte[] rgb, byte[] depth, boolean stopProcessing) {

    }

    @Override
    public void onEncryptFaceUploadInfo(byte[] rgb, List<byte[]> frames, String actionInfo) {

    }

    /**
     * Static so it holds the presenter only through its field; each video-writer outcome ends the
     * capture by posting 902.
     */
    protected static final class PhotinusOnVideoWrite implements OnVideoWriteListener {

        ToygerPresenter toygerPresenter;

        public PhotinusOnVideoWrite(ToygerPresenter toygerPresenter) {
            this.toygerPresenter = toygerPresenter;
        }


        @Override
        public void onVideoWriteSuccess(Uri video) {
            String videoPath = null;
            if (video != null) {
                xLogger.d(TAG, video.getPath());
                videoPath = video.getPath();
                if (!TextUtils.isEmpty(videoPath)) {
                    ToygerPresenter.getInstance().setVideoPath(videoPath);
                    cleanVideoData();
                    xLogger.d(TAG, "onVideoWriteSuccess: 认证视频生成成功");
                    toygerPresenter.sendHandlerMsgID(902);
                    return;
                }
            }
            ToygerPresenter.getInstance().setVideoPath(null);
            onVideoWriteError(videoPath);
        }

        @Override
        public void onVideoWriteError(String message) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "onVideoWriteError", "msg",
                    TextUtils.isEmpty(message) ? "NULL" : message);

            //视频生成失败，先将视频路径置为null
            ToygerPresenter.getInstance().setVideoPath(null);
            if (toygerPresenter.mCameraInterface != null) {
                int videoAlgorithmAngle = toygerPresenter.calcAlgorithmAngle();
                int videoPreviewWidth = toygerPresenter.mCameraInterface.getColorWidth();
                int videoPreviewHeight = toygerPresenter.mCameraInterface.getColorHeight();
                toygerPresenter.zipVideoFrames(videoPreviewWidth,
                        videoPreviewHeight, videoAlgorithmAngle);
            } else {
                ToygerPresenter.getInstance().setVideoPath(null);
            }
            cleanVideoData();
            toygerPresenter.sendHandlerMsgID(902);
        }

        @Override
        public void onException(Throwable t) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO,
                    "onVideoWriteError", "errMsg", t.getMessage());
        }

        /**
         * Clears the snapshot and the rolling buffer so no frames remain once the video or zip is
         * made.
         */
        public void cleanVideoData() {
            if (toygerPresenter.outVideoDataFrames != null) {
                toygerPresenter.outVideoDataFrames.clear();
            }

            if (toygerPresenter.videoDataFrames != null) {
                toygerPresenter.videoDataFrames.clear();
            }
        }
    }

    /**
     * 光影回调监听
     */
    protected static final class PhotinusCallback implements
            PhotinusCallbackListener {
        /**
         * Presenter whose UI messages, camera interface and completion path the emulator callbacks
         * drive.
         */
        ToygerPresenter toygerPresenter;

        public PhotinusCallback(ToygerPresenter toygerPresenter) {
            this.toygerPresenter = toygerPresenter;
        }

        @Override
        public void onDisplayRGB(int rgb) {
            xLogger.d(TAG, "onDisplayRGB: " + rgb);
            toygerPresenter.photinusChangeColor(rgb);
        }


        @Override
        public void onHasEnoughFrames() {
            xLogger.d(TAG, "onHasEnoughFrames");
            if(toygerPresenter.mToygerFaceService != null){
                toygerPresenter.mToygerFaceService.finishPhotinus();
            }
        }

        @Override
        public void onFilesReady(Uri videoFile, Uri metadataFile) {
            xLogger.d(TAG, "ThreadName:" + Thread.currentThread() + " onFilesReady：炫彩视频生成结束 video:" + (videoFile != null ? videoFile.getPath() : null));
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "photinusFileReady", "elapsedTime",
                    Long.toString(System.currentTimeMillis() - toygerPresenter.photinusCollectionStartTime));
            if (videoFile != null) {
                toygerPresenter.setPhotinusVideoPath(videoFile.getPath());
            }
            if (metadataFile != null) {
                toygerPresenter.photinusMetadataFilePath = metadataFile.getPath();
            }
            toygerPresenter.forwardFrameToPhotinus = false;
            toygerPresenter.onToygerComplete();
        }

        @Override
        public void onLockCameraParameterRequest() {
            if (toygerPresenter.mCameraInterface != null) {
                toygerPresenter.mCameraInterface.lockCameraWhiteBalanceAndExposure();
            }
        }

        @Override
        public void onEncoderErrorReport(String message) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "photinusEncoderError",
                    "reason", message);
        }

        @Override
        public void onTakePhotoErrorReport(String message) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "photinusTakePicture",
                    "reason", message);
        }

        @Override
        public void onException(Throwable t) {
            RecordService.getInstance().recordException(t);
        }
    }

    /**
     * 发送消息
     */
    private void photinusChangeColor(int colorId) {
        Message message = Message.obtain();
        message.what = 915;
        message.arg1 = colorId;
        sendHandlerMsg(message);
    }

    /**
     * Works only with a handler, video enabled and a snapshot list. States 11, 14 and 15 start the
     * five-frame countdown, 902 takes the final snapshot, and 1 resets the countdown and clears
     * the cached action info. Other states are ignored.
     */
    private void recordFaceOutFrames(int state) {
        xLogger.d(TAG, "recordFaceOutFrames: messageCode" + state + " outVideoDataFrames:" + outVideoDataFrames);
        if (uiHandler != null
                && useVideo
        ) {
            if (outVideoDataFrames == null) {
                return;
            }
            switch (state) {
                case 11:
                case 14:
                case 15:
                    blinkPassed = true;
                    frameCountAfterAction = 5;
                    break;
                case 902:
                    //完成
                    setOutVideoDataFrames();
                    break;
                case 1:
                    resetOutVideoParams();
                    //重置动作组缓存
                    FaceDataFrameInfo.info_cache_bak = "";
                    break;
            }
        }
    }


    /**
     * Null and empty lists are skipped; otherwise the list is emptied in place so other references
     * to it see the change.
     */
    private void cleanCameraData(List<CameraData> cameraDataList) {
        if (cameraDataList != null && !cameraDataList.isEmpty()) {
            cameraDataList.clear();
        }
    }

    /**
     * Runs on the UI handler and replaces what it held with the buffered frames, then drops from
     * the front so only the newest 30 remain. For example, 31 buffered frames copy in and the
     * oldest is removed.
     * Nothing happens when the handler is null. videoDataFrames must be non-null when this runs.
     */
    public void setOutVideoDataFrames() {
        // Because the copy runs later on the handler, any frames added to videoDataFrames between
        // posting and running are included in the snapshot.
        sendHandlerRunnable(new Runnable() {
            @Override
            public void run() {
                if (outVideoDataFrames == null) {
                    outVideoDataFrames = new CopyOnWriteArrayList<>();
                }
                outVideoDataFrames.clear();
                outVideoDataFrames.addAll(videoDataFrames);
                while (outVideoDataFrames.size() > maxOutputFrame) {
                    outVideoDataFrames.remove(0);
                }
            }
        });
    }

    /**
     * Clears the countdown state and the snapshot but keeps the rolling buffer. The countdown sits
     * at 0 and stays unused until an action sets it to 5 again.
     */
    private void resetOutVideoParams() {
        frameCountAfterAction = 0;
        forwardFrameToFarNear = false;
        blinkPassed = false;
        cleanCameraData(outVideoDataFrames);
    }
}
