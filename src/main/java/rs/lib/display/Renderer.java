package rs.lib.display;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL renderer of the stage. Drawing is a stand-in: a frame validates and lays out the display
 * tree and draws nothing.
 */
public class Renderer implements GLSurfaceView.Renderer {
    private final Stage myStage;

    public Renderer(Stage stage) {
        myStage = stage;
    }

    public Stage getStage() {
        return myStage;
    }

    public boolean isPortrait() {
        return myStage.isPortrait();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The surface size in pixels becomes the stage size, which requests a frame when it
        // changes.
        myStage.setSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Called on the GL thread for every frame.
        myStage.validate();
    }
}
