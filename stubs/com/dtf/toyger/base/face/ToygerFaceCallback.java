// Stands in for the native face algorithm's callback.
package com.dtf.toyger.base.face;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.dtf.toyger.base.blob.FaceInfo;

import java.util.List;
import java.util.Map;

public interface ToygerFaceCallback {
    boolean onHighQualityFrame(Bitmap bitmap, ToygerFaceAttr attr);

    boolean onComplete(int imageWidth, byte[] rgb, byte[] depth, boolean stopProcessing);

    boolean onStateUpdated(ToygerFaceState state, ToygerFaceAttr faceAttr, Map<String, Object> map);

    boolean onEvent(int eventId, Map<String, Object> params);

    PointF onAlignDepthPoint(PointF colorPoint);

    void onFaceUploadInfo(FaceInfo faceInfo);

    void onFaceUploadBitmap(byte[] bytes, ToygerFaceAttr attr, String s);

    void onFaceBlobGenerate(String blob);

    void onAsyncUpload(int imageWidth, byte[] rgb, byte[] depth, boolean stopProcessing);

    void onEncryptFaceUploadInfo(byte[] rgb, List<byte[]> frames, String actionInfo);
}
