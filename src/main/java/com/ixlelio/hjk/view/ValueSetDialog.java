/*
 * Asks for a single voltage or current value. setValue picks the mode from the view id passed in,
 * clears the field and sets the title, hint and keyboard type. Confirm passes the trimmed,
 * non-empty text and that id to the interface, and cancel calls its cancel. Neither button
 * dismisses, so the caller closes the dialog. The layout is set in onCreate, so setValue must
 * follow show, and setInterface must precede any click.
 */
package com.ixlelio.hjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlelio.hjk.R;
import com.ixlelio.hjk.util.Utils;

public class ValueSetDialog extends Dialog {
  private Context context;

  private EditText mEdit;
  private Button mSure;
  private Button mCancel;
  private TextView mTitle;
  /**
   * The view id given to setValue, echoed back with the value so the caller knows which field was
   * set.
   */
  private int viewId;

  public interface SetValueDialogInterface{
    void setValue(String val, int type);
    void cancel();
  }

  private SetValueDialogInterface setValueDialogInterface;

  public void setInterface(SetValueDialogInterface valueDialogInterface){
    setValueDialogInterface = valueDialogInterface;
  }


  public ValueSetDialog(@NonNull Context context) {
    super(context, R.style.common_dialog);
    this.context = context;
    setCanceledOnTouchOutside(true);
    setCancelable(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_set_value);
    initViews();
  }

  public void setValue(int type){
    viewId = type;
    mEdit.setText("");
    // Any id other than R.id.v_edit is treated as current.
    if(type == R.id.v_edit){
      mTitle.setText("设置电压");
      mEdit.setHint("请输入电压值");
      // Voltage allows a decimal point; current allows unsigned digits only.
      mEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }else{
      mTitle.setText("设置电流");
      mEdit.setHint("请输入电流值");
      mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
  }

  private void initViews() {
    mSure = findViewById(R.id.setvalue_sure);
    mCancel = findViewById(R.id.setvalue_cancel);
    mEdit = findViewById(R.id.setvalue_edit);
    mTitle = findViewById(R.id.setvalue_title);
    mSure.setOnClickListener(clickListener);
    mCancel.setOnClickListener(clickListener);
  }

  View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      if(v.getId() == R.id.setvalue_cancel){
        setValueDialogInterface.cancel();
      }else{
        String value = mEdit.getText().toString().trim();
        // Whitespace-only input trims to empty and is refused here.
        if(Utils.isEmpty(value)){
          Utils.showToast(context, "值不能为空");
          return;
        }
        setValueDialogInterface.setValue(mEdit.getText().toString().trim(), viewId);
      }
    }
  };
}
