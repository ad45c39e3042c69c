/*
 * A single mutable id with plain accessors; nothing here checks or stores the value.
 */
package aesthetic.wallpaper.Model_class;

/**
 * The user id that userregister.php gives this device.
 */
public class UserGeterSeter {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
