/*
 * Mutable holder of longitude, latitude and altitude as doubles.
 */
package app.gnss;

public final class Vec3
{
  public double longitude;
  public double latitude;
  public double altitude;
}
