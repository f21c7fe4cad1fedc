/*
 * A CharMatcher that treats only '>' and the space character as separators.
 */
package unnamed;

import calrarel.CalraRel;

final class SeparatorMatcher implements CharMatcher {

  static {
    CalraRel.classLoaded("s");
  }

  public boolean isSeparator(int code) {
    return code == '>' || code == ' ';
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("s");
  }

  public static void staticSuperCleaningRoutine() {}
}
