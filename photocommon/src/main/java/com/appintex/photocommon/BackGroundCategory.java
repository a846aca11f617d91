/*
 * Lists an app's frame drawables in a three-column grid and hands the tapped one's index back to
 * the caller. A subclass passes its table to the protected constructor. onCreate builds an adapter
 * that reads that same array for count, item and image. onItemClick turns the click position into
 * the result and closes the screen.
 */
package com.appintex.photocommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the app's frames as a grid. The one tapped answers RESULT_OK with its position as the
 * string extra "result".
 */
public class BackGroundCategory extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Frame drawable ids in grid order, so a grid position is also an index into the subclass's
     * table.
     */
    private final int[] frames;
    GridView grid;

    protected BackGroundCategory(int[] frames) {
        this.frames = frames;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return frames.length;
            }

            @Override
            public Object getItem(int position) {
                return frames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one; every cell made here is an
                // ImageView, so the cast holds.
                ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                // Each cell is fixed at 240 pixels high, so rows stay even whatever a frame's own
                // aspect.
                thumb.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setImageResource(frames[position]);
                return thumb;
            }
        });
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping the last of 21 frames sends the text "20", not an int, so the caller
        // has to parse it.
        setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
        finish();
    }
}
