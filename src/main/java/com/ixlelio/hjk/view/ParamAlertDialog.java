/*
 * Shows a confirm dialog that cannot be cancelled by back. Each button reports PARAMALERTDIALOG_OK
 * (0) or PARAMALERTDIALOG_CANCEL (1) to a static listener, then dismisses. The layout is set in
 * onCreate, which runs on the first show, so setText and the clicks work only after show.
 */
package com.ixlelio.hjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.TextView;

import com.ixlelio.hjk.R;

public class ParamAlertDialog extends Dialog {

  public interface IParamDialogClick{
    void onClick(int position);
  }

  public  static final int PARAMALERTDIALOG_OK = 0;
  public  static final int PARAMALERTDIALOG_CANCEL = 1;

  private Button mSureBtn;
  private Button mCancelBtn;

  /**
   * Static, so setClickListener on any instance replaces the listener for all of them.
   */
  private static IParamDialogClick iParamDialogClick;

  public void setClickListener(IParamDialogClick  dialogClick){
    iParamDialogClick = dialogClick;
  }

  public ParamAlertDialog(@NonNull Context context) {
    super(context,R.style.common_dialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_param_alert);
    setCancelable(false);
    mSureBtn = findViewById(R.id.sureid);
    mCancelBtn = findViewById(R.id.cancelid);
    mSureBtn.setOnClickListener(view -> {
      // The listener is called before dismiss, while the dialog is still showing.
      iParamDialogClick.onClick(PARAMALERTDIALOG_OK);
      dismiss();
    });
    mCancelBtn.setOnClickListener(view -> {
      iParamDialogClick.onClick(PARAMALERTDIALOG_CANCEL);
      dismiss();
    });

  }

  /**
   * findViewById finds nothing before onCreate has set the layout, so call this after show.
   */
  public void setText(String str){
    ((TextView)findViewById(R.id.param_txt)).setText(str);
  }
}
