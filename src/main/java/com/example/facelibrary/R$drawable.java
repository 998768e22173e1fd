/*
 * Holds one public static final integer identifier constant, and the private constructor prevents
 * instantiation.
 */
package com.example.facelibrary;

public final class R$drawable {

  public static final int face_check_bg=0x7f080224;
  private R$drawable() {}
}
