/*
 * A plain mutable holder with no logic; CategoriesTest reads the names from
 * CategoryDeatilpage.cat_imagesList, a list of these.
 */
package aesthetic.wallpaper.Model_class;

/**
 * One wallpaper of a list: its id, its name and the file name of its photo.
 */
public class Model_Images {
    private String id, name, photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
