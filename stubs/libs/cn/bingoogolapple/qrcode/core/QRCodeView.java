/*
 * Stand-in for the QR scanning library's QRCodeView, which no registry serves. The camera is a
 * device and is not driven here: startCamera and stopCamera only show and hide the scan box.
 * decodeQRCode decodes a picture file for real with zxing and reports the text, or null where no
 * code is found, to the delegate.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
    }

    public void startSpotAndShowRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void stopCamera() {
        mScanBoxView.setVisibility(GONE);
    }

    public void onDestroy() {
        mDelegate = null;
    }

    public void decodeQRCode(String picturePath) {
        String result = null;
        Bitmap bitmap = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
            } catch (ReaderException e) {
                result = null;
            }
        }
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }
}
