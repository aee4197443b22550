/*
 * Static holder for the support addresses used by Globals' mail helpers, plus display width,
 * height and max size fields.
 */
package com.star.pibbledev.A_base;

public class Running {
  private static final String TAG = "pbbRunning";

  public static String companyEmail = "help@company.example";
  public static String techSupportEmail  = "techsupport@devteam.example";
  public  static int width;
  public  static int height;
  public static int maxDisplaysize;
}
