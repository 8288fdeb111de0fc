/*
 * Backs a SIM-choice list with plain TextViews built in code, one per map in the given list. The
 * adapter keeps the caller's list object itself.
 */
package com.obtatec.account.sdk.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/** One row per SIM card: its icon ("simIcon", a drawable id) and its name ("simName"). */
public class SelectSimAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, Object>> mList;

    public SelectSimAdapter(Context context, List<HashMap<String, Object>> list) {
        mContext = context;
        // Later changes to the caller's list show after notifyDataSetChanged; a null list fails at
        // the first getCount.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView, which holds because every row this adapter makes is
        // one.
        TextView row = convertView != null ? (TextView) convertView : new TextView(mContext);
        HashMap<String, Object> item = mList.get(position);
        row.setText((String) item.get("simName"));
        // simIcon must be a non-null Integer, because a missing key fails on unboxing; the icon
        // sits left of the text.
        row.setCompoundDrawablesWithIntrinsicBounds((Integer) item.get("simIcon"), 0, 0, 0);
        // Padding is in raw pixels, not density-independent units.
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
