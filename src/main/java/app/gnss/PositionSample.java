/*
 * Mutable record of accuracy, speed, bearing, an index pair and validity.
 */
package app.gnss;

public final class PositionSample
{
  public float accuracy;
  public float speed;
  public float bearing;
  public int startIndex;
  public int endIndex;
  public boolean valid;
}
