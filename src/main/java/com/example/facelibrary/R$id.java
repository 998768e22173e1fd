/*
 * Holds four public static final integer identifier constants, and the private constructor keeps
 * the class from being instantiated.
 */
package com.example.facelibrary;

public final class R$id {

  public static final int btn_again=0x7f090093;
  public static final int camera_preview=0x7f0900b2;
  public static final int ll_parent=0x7f0902e2;
  public static final int tv_check_tip=0x7f0904d2;
  private R$id() {}
}
