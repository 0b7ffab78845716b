/*
 * Holds permission name strings as compile-time constants, grouped in a nested permission class.
 */
package norvolin.handygps;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "norvolin.handygps.MAPS_RECEIVE";
    public static final String C2D_MESSAGE = "norvolin.handygpssub.permission.C2D_MESSAGE";
  }
}
