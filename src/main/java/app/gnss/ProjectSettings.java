/*
 * Holds the form's entries as raw text. SaveSettingsFileListener writes each public field out by
 * reflection, using the field name as the key, so renaming or adding a field here changes the keys
 * in saved files.
 */
package app.gnss;

/**
 * The coordinate-system form as text, one field per entry.
 */
public final class ProjectSettings {
    public String name;
    public String semiMajorAxis;
    public String inverseFlattening;
    public String dx;
    public String dy;
    public String dz;
    public String rx;
    public String ry;
    public String rz;
    public String scaleChange;
    public String falseEasting;
    public String falseNorthing;
    public String centralScaleFactor;
    public String originLatitude;
    public String centralMeridian;
    public String fixedCentralMeridian;
    public String unitFactor;
    public String localGrid;
    public String localEastingOffset;
    public String localNorthingOffset;
    public String localRotation;
    public String localScale;
    public String localOriginEasting;
    public String localOriginNorthing;
}
