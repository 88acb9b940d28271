// Stand-in for the Droppy popup menu library (com.shehabic.droppy): one entry of the list.
package com.shehabic.droppy;

public class DroppyMenuItem {
    final String title;

    public DroppyMenuItem(String title) {
        this.title = title;
    }
}
