package yo.host.ui.landscape.viewmodel.model;

/**
 * Asks for the permission a photo import needs; id is the source, ActionEvent.CAMERA or GALLERY.
 */
public class PhotoImportRequest {
    /**
     * Either ActionEvent.CAMERA or ActionEvent.GALLERY, telling which source the permission is
     * asked for.
     */
    public int id;
    public String title;
    public String message;

    public PhotoImportRequest(int id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }
}
