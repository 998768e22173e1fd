/*
 * Holds a single integer identifier constant, and the private constructor prevents creating
 * instances.
 */
package com.example.facelibrary;

public final class R$layout {

  public static final int aty_check_face=0x7f0c0034;
  private R$layout() {}
}
