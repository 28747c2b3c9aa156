/*
 * Carries the text of a toast and the duration it is shown for.
 */
package yo.host.ui.landscape.viewmodel.model;

public class ToastMessage {
    public CharSequence text;
    public int duration;

    public ToastMessage(CharSequence text, int duration) {
        this.text = text;
        this.duration = duration;
    }
}
