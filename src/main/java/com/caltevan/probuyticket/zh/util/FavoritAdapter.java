/*
 * Feeds saved-route rows to a list. Callers fill or replace the public sationList, and each map
 * becomes a two-line row. Inflated rows are reused through a ViewHolder kept in the view's tag.
 */
package com.caltevan.probuyticket.zh.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevan.probuyticket.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adapter of the saved routes. Rows are the maps of UserinformBM.queryFavoritSation: basedCity,
 * temArrive (the destination searched), basedStation, arriveStation, arriveCity, cityId. A row
 * shows "basedCity → temArrive" and, under it, the departure station.
 */
public class FavoritAdapter extends BaseAdapter {

    /**
     * Callers may replace this list or set it to null. getCount then reports zero rows, while
     * getItem and getView index the list directly.
     */
    public ArrayList<Map<String, String>> sationList = new ArrayList<Map<String, String>>();
    private LayoutInflater inflater;

    public FavoritAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sationList == null ? 0 : sationList.size();
    }

    @Override
    public Object getItem(int position) {
        return sationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder, so the findViewById lookups run only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorit, parent, false);
            holder = new ViewHolder();
            holder.tvRoute = (TextView) convertView.findViewById(R.id.item_favorit_route);
            holder.tvStation = (TextView) convertView.findViewById(R.id.item_favorit_station);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = sationList.get(position);
        holder.tvRoute.setText(text(map.get("basedCity")) + " → " + text(map.get("temArrive")));
        String station = text(map.get("basedStation"));
        holder.tvStation.setText(station);
        // Visibility is set on every bind because a recycled row may still be hidden from an
        // earlier position.
        holder.tvStation.setVisibility(station.length() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static String text(String s) {
        // The literal text "null" counts as missing. For example, basedStation "null" becomes ""
        // and the station line is hidden.
        return s == null || s.equals("null") ? "" : s;
    }

    private static class ViewHolder {
        TextView tvRoute;
        TextView tvStation;
    }
}
