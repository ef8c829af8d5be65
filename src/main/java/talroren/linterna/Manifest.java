/*
 * Exposes one permission name, scoped to this package, as a compile-time string constant.
 */
package talroren.linterna;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "talroren.linterna.permission.C2D_MESSAGE";
  }
}
