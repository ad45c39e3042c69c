/*
 * An empty nested class that serves only as a type and holds no data.
 */
package aesthetic.wallpaper.Model_class.NEW;

/**
 * Holder of the newer list models; CategoryDeatilpage types its arrImageList with HomePhoto.
 */
public class ModelClassNew {

    public static class HomePhoto {
    }
}
