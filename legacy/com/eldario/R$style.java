/*
 * Assigns fixed int identifiers to style resources; every value shares the upper half 0x7f0a, with
 * low halves 0x0000 to 0x0007 not in declaration order.
 */
package com.eldario;

/** style resources. */
public final class R$style {
  public static final int BackForwardBalloon=0x7f0a0007;
  public static final int FindDialog=0x7f0a0000;
  public static final int FindDialogTheme=0x7f0a0004;
  public static final int OptionMenu=0x7f0a0006;
  public static final int OptionMenuAnimation=0x7f0a0003;
  public static final int SearchHeaderTheme=0x7f0a0005;
  public static final int eldario_activity_theme=0x7f0a0001;
  public static final int eldario_activity_theme_dark=0x7f0a0002;
}
