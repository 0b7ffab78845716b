package norvolin.handygps;

/** Two formatted values: s1 is longitude or easting, s2 is latitude or northing. */
public class TwoStrings {
    public String s1;
    public String s2;
}
