/*
 * Callback that receives the vertical drag offset computed by a touch-tracking layout.
 */
package co.torritro.project.view;

public interface getMove {
	 void onMove(float move);
}
