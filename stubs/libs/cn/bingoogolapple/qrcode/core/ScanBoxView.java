/*
 * Stand-in for the QR scanning library's scan box, which no registry serves: it shows the tip text
 * where the camera preview would be.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ScanBoxView extends TextView {

    public ScanBoxView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("将二维码放入框内，或从相册选择图片");
    }

    public String getTipText() {
        return getText().toString();
    }

    public void setTipText(String tipText) {
        setText(tipText);
    }
}
