package com.star.pibbledev.A_PIBBLE_BASE;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Base of the app's fragments: the same progress HUD and "showing" flag as BaseActivity.
 */
public class BaseFragment extends Fragment {
  /**
   * True between onResume and onPause.
   */
  protected boolean showing = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setProgressHUD();
  }

  @Override
  public void onResume() {
    super.onResume();
    showing = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    showing = false;
  }

  /**
   * Custom progress loading view, built on the host activity.
   */
  private KProgressHUD kProgressHUD;
  protected void setProgressHUD() {
    kProgressHUD = KProgressHUD.create(requireActivity())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setMaxProgress(100)
            .setDimAmount(0.2f)
            .setBackgroundColor(Color.TRANSPARENT);
  }

  public void showHUD() {
    // Does nothing until setProgressHUD has run; a second show while one is up is skipped.
    if (kProgressHUD == null) return;
    if (!kProgressHUD.isShowing()) kProgressHUD.show();
  }

  public void hideHUD() {
    if (kProgressHUD == null) return;
    if (kProgressHUD.isShowing()) kProgressHUD.dismiss();
  }
}
