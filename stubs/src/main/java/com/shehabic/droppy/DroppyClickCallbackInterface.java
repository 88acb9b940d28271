// Stand-in for the Droppy popup menu library (com.shehabic.droppy). The served Droppy needs
// appcompat-v7 25 and support-v4 25, which this build can't take beside support-v4 21.0.3.
package com.shehabic.droppy;

import android.view.View;

/** Told the index of the item that was tapped. */
public interface DroppyClickCallbackInterface {
    void call(View v, int id);
}
