/*
 * Shows a three-choice dialog. The first two choices dismiss, call IChangeTab.changeTab and store
 * "0" or "1" under "sp_change_tab_show"; the third opens DeviceDetailActivity. Tapping the root
 * layout or outside also dismisses. setIChangeTab must be called before the user taps the first
 * two choices, since the listener is used unchecked.
 */
package com.ixlelio.hjk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.R;
import com.ixlelio.hjk.activity.DeviceDetailActivity;

public class ListSelDialog extends Dialog {

  private Context context;

  public interface IChangeTab{
    void changeTab();
  }

  private IChangeTab iChangeTab;

  public void setIChangeTab(IChangeTab iChangeTab){
    this.iChangeTab = iChangeTab;
  }

  public ListSelDialog(@NonNull Context context) {
    super(context, R.style.common_dialog);
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    this.context = context;
  }

  private View currView;
  private View currThingsView;
  private View detailView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_list_sel);
    currView = findViewById(R.id.curr_view);
    detailView = findViewById(R.id.detail_view);

    findViewById(R.id.detail_list_main_id).setOnClickListener(v->dismiss());

    currView.setOnClickListener(v->{
      dismiss();
      // changeTab runs before the preference is written, so it still sees the previous
      // "sp_change_tab_show" value.
      iChangeTab.changeTab();
      PreferencesManager.putString("sp_change_tab_show", "0");
    });

    currThingsView = findViewById(R.id.curr_things_view);
    currThingsView.setOnClickListener(v->{
      dismiss();
      iChangeTab.changeTab();
      PreferencesManager.putString("sp_change_tab_show", "1");
    });

    detailView.setOnClickListener(v->{
      dismiss();
      // Starts the activity from the context given to the constructor.
      context.startActivity(new Intent(context, DeviceDetailActivity.class));
    });
  }
}
