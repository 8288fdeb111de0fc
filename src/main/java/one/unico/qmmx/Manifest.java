/*
 * Holds the package's custom permission names as string constants, so code can refer to them by
 * field instead of repeating the literals.
 */
package one.unico.qmmx;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cc.qmmx.permission.C2D_MESSAGE";
    public static final String MESSAGE = "cc.qmmx.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "cc.qmmx.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "cc.qmmx.permission.PROCESS_PUSH_MSG";
    public static final String qmmx = "getui.permission.GetuiService.cc.qmmx";
  }
}
