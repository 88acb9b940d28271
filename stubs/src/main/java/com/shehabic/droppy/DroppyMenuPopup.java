// Stand-in for the Droppy popup menu library (com.shehabic.droppy): a popup list that opens on
// the anchor's click and calls back with the tapped item's index (separators take no index).
package com.shehabic.droppy;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DroppyMenuPopup {
    private final PopupWindow popup;

    private DroppyMenuPopup(Context context, final View anchor, List<DroppyMenuItem> items,
            final DroppyClickCallbackInterface callback) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        popup = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        int index = 0;
        for (DroppyMenuItem item : items) {
            if (item == null) {
                View line = new View(context);
                line.setBackgroundColor(Color.LTGRAY);
                list.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                continue;
            }
            final int id = index++;
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(0xFF333333);
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (callback != null) {
                        callback.call(v, id);
                    }
                }
            });
            list.addView(row);
        }
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.showAsDropDown(anchor);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private final List<DroppyMenuItem> items = new ArrayList<DroppyMenuItem>();
        private DroppyClickCallbackInterface callback;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        public Builder addMenuItem(DroppyMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder addSeparator() {
            items.add(null);
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface callback) {
            this.callback = callback;
            return this;
        }

        public DroppyMenuPopup build() {
            return new DroppyMenuPopup(context, anchor, items, callback);
        }
    }
}
