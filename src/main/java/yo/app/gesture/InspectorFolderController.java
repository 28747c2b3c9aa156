package yo.app.gesture;

import yo.app.hud.BaseHudView;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.inspector.Inspector;
import yo.lib.yogl.ui.inspector.InspectorFolder;

/**
 * Owns the inspector folder of a screen; the screen builds it on its first layout.
 */
public class InspectorFolderController {
	private InspectorFolder myFolder;

	/**
	 * The screen is not kept.
	 */
	public InspectorFolderController(BaseHudView screen) {
	}

	public InspectorFolder createFolder(Inspector inspector, TemperatureIndicator indicator) {
		myFolder = new InspectorFolder(inspector, indicator);
		return myFolder;
	}

	public InspectorFolder getFolder() {
		return myFolder;
	}

	public TemperatureIndicator getIndicator() {
		// Works only after createFolder; before that, or after dispose, the folder is null.
		return myFolder.getIndicator();
	}

	public void dispose() {
		// A second dispose finds the folder null and does nothing.
		if (myFolder != null) myFolder.dispose();
		myFolder = null;
	}
}
