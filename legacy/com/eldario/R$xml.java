/*
 * Holds one xml resource identifier, pref, with value 0x7f050000.
 */
package com.eldario;

/** xml resources. */
public final class R$xml {
  public static final int pref=0x7f050000;
}
