package aesthetic.wallpaper.Model_class;

/**
 * An entry of MainActivity's item_data list, which nothing fills yet.
 */
public class Word {
}
