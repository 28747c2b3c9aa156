/*
 * Holds whether a dialog is shown and the message it shows.
 */
package yo.host.ui.landscape.viewmodel.model;

public class DialogState {
    public boolean visible;
    public CharSequence message;

    public DialogState(boolean visible, CharSequence message) {
        this.visible = visible;
        this.message = message;
    }
}
