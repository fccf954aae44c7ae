/*
 * Lets the user pick one of five return reasons in a dialog fragment anchored to the bottom of the
 * screen. The arguments give the current index under returnReasonIndex, and onCreateView marks
 * that row with the selected icon before wiring the clicks. Tapping a row marks it, posts its
 * index on the event bus as select_return_reason and closes the dialog. Tapping the outer content
 * area or the close text closes the dialog without posting anything.
 */
package com.galmelix.mall.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseSupportFragment;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.LogUtils;

public class ReturnReasonDialog extends BaseSupportFragment implements View.OnClickListener {

  private RelativeLayout rlContentAll;
  private RelativeLayout rlColumn0;
  private ImageView ivSelect0;
  private RelativeLayout rlColumn1;
  private ImageView ivSelect1;
  private RelativeLayout rlColumn2;
  private ImageView ivSelect2;
  private RelativeLayout rlColumn3;
  private ImageView ivSelect3;
  private RelativeLayout rlColumn4;
  private ImageView ivSelect4;
  private TextView tvClose;

  /**
   * Index of the marked reason, 0 to 4 for the five rows; a value outside that range marks no row.
   */
  private int selectedReasonIndex = 0;

  /**
   * args must not be null, since initReasonSelection reads returnReasonIndex from it directly; a
   * missing key reads as 0, which marks the first row.
   */
  public static ReturnReasonDialog newInstance(Bundle args) {
    ReturnReasonDialog fragment = new ReturnReasonDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.view_choose_return_reason, container);
    // The title feature is requested while the view is built, before the dialog window gets its
    // content.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    bindViews(view);
    // The views must be bound first, because initReasonSelection sets icons and listeners on them.
    initReasonSelection();

    return view;
  }

  private void bindViews(View view) {
    rlContentAll = view.findViewById(R.id.rl_content_all);
    rlColumn0 = view.findViewById(R.id.rl_column_0);
    ivSelect0 = view.findViewById(R.id.iv_select_0);
    rlColumn1 = view.findViewById(R.id.rl_column_1);
    ivSelect1 = view.findViewById(R.id.iv_select_1);
    rlColumn2 = view.findViewById(R.id.rl_column_2);
    ivSelect2 = view.findViewById(R.id.iv_select_2);
    rlColumn3 = view.findViewById(R.id.rl_column_3);
    ivSelect3 = view.findViewById(R.id.iv_select_3);
    rlColumn4 = view.findViewById(R.id.rl_column_4);
    ivSelect4 = view.findViewById(R.id.iv_select_4);
    tvClose = view.findViewById(R.id.tv_close);
  }

  /**
   * Anchors the window to the bottom at full width and makes its background transparent, on every
   * start.
   */
  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.gravity = Gravity.BOTTOM;
    wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(wl);

    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  /**
   * Only the incoming index gets the selected icon here; the other rows show whatever icon the
   * layout gives them.
   */
  private void initReasonSelection() {
    Bundle bundle = getArguments();
    selectedReasonIndex = bundle.getInt("returnReasonIndex");
    LogUtils.log("returnReasonIndex-- " + selectedReasonIndex);
    switch (selectedReasonIndex) {
      case 0:
        ivSelect0.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 1:
        ivSelect1.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 2:
        ivSelect2.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 3:
        ivSelect3.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 4:
        ivSelect4.setImageResource(R.drawable.ico_reason_selected);
        break;
    }

    rlContentAll.setOnClickListener(this);
    rlColumn0.setOnClickListener(this);
    rlColumn1.setOnClickListener(this);
    rlColumn2.setOnClickListener(this);
    rlColumn3.setOnClickListener(this);
    rlColumn4.setOnClickListener(this);
    tvClose.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // The outer content area and the close text both close the dialog without posting any event.
      case R.id.rl_content_all:
      case R.id.tv_close:
        dismiss();
        break;

      case R.id.rl_column_0:
        selectReason(0);
        break;

      case R.id.rl_column_1:
        selectReason(1);
        break;

      case R.id.rl_column_2:
        selectReason(2);
        break;

      case R.id.rl_column_3:
        selectReason(3);
        break;

      case R.id.rl_column_4:
        selectReason(4);
        break;
    }
  }

  /**
   * Clears all five icons before marking the new one, so only the tapped row shows as selected.
   * The event carries the index as an Integer, and the dialog closes right after posting.
   */
  private void selectReason(int index) {
    selectedReasonIndex = index;
    clearReasonIcons();
    switch (index) {
      case 0:
        ivSelect0.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 1:
        ivSelect1.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 2:
        ivSelect2.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 3:
        ivSelect3.setImageResource(R.drawable.ico_reason_selected);
        break;
      case 4:
        ivSelect4.setImageResource(R.drawable.ico_reason_selected);
        break;
    }
    LogUtils.log("发送 returnReasonIndex：" + selectedReasonIndex);
    EventBusUtils.post(new BusEvent("select_return_reason", Integer.valueOf(selectedReasonIndex)));
    dismiss();
  }

  /**
   * Resets all five rows to the unselected icon.
   */
  private void clearReasonIcons() {
    ivSelect0.setImageResource(R.drawable.ico_reason_no_selected);
    ivSelect1.setImageResource(R.drawable.ico_reason_no_selected);
    ivSelect2.setImageResource(R.drawable.ico_reason_no_selected);
    ivSelect3.setImageResource(R.drawable.ico_reason_no_selected);
    ivSelect4.setImageResource(R.drawable.ico_reason_no_selected);
  }
}
