package text;

public final class TextUtil {
    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }
}
