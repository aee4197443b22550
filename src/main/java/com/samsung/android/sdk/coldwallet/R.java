package com.samsung.android.sdk.coldwallet;

public final class R {

  private R() {
  }

  public static final class string {
    public static final int app_name = 2131689556;

    private string() {
    }
  }
}
