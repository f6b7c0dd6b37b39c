/*
 * Shows a loading dialog with an optional message that ignores outside taps. A back key press
 * first notifies a static callback shared by every instance, then falls through to normal key
 * handling.
 */
package com.ixlelio.hjk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixlelio.hjk.R;

public class LoadingDialog extends Dialog {

    /**
     * Static, so the last setter wins across all LoadingDialog instances and the callback outlives
     * any single dialog.
     */
    public static IOnKeyDownBackDismiss iOnKeyDownBackDismiss;
    public interface IOnKeyDownBackDismiss{
        void onKeyDownDisMiss();
    }
    public static void setOnKeyDownBackDismissInterface(IOnKeyDownBackDismiss keyDownBackDismiss){
        iOnKeyDownBackDismiss = keyDownBackDismiss;
    }

    private TextView mText;

    public LoadingDialog(Context context) {
        super(context,R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        mText = findViewById(R.id.text);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String msg){
        if(mText!=null){
            mText.setText(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(iOnKeyDownBackDismiss!=null){
                iOnKeyDownBackDismiss.onKeyDownDisMiss();
            }
        }
        // Back is still passed to Dialog, so the callback is a notification and cannot stop the
        // default back handling.
        return super.onKeyDown(keyCode, event);
    }
}
