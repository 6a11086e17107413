/*
 * Feeds a paper's comment strings to a list in their given order, each inflated into R.layout.row.
 */
package com.privanor.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.privanor.aiims.R;

import java.util.List;

/**
 * Lists a paper's comments, one row each.
 */
public class CommentsListAdapter extends ArrayAdapter<String> {
    public CommentsListAdapter(Context context, List<String> comments) {
        super(context, R.layout.row, comments);
    }
}
