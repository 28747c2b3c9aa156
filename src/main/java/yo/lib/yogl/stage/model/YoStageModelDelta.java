/*
 * Flags of one change: a full update, and whether the light colours changed.
 */
package yo.lib.yogl.stage.model;

public class YoStageModelDelta {
	public boolean all;
	public boolean light;
}
