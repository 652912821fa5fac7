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
 * Adapter of the departure-station strip above the shift list. Each row is a map with the keys
 * city, station, num (and carry_sta_id); a row shows station and num. The screen replaces list
 * and calls notifyDataSetChanged; a null list shows nothing.
 */
public class AutoShiftItem extends BaseAdapter {

    public ArrayList<Map<String, String>> list;
    private LayoutInflater inflater;

    public AutoShiftItem(Context context, ArrayList<Map<String, String>> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_autoshift_station, parent, false);
            holder = new ViewHolder();
            holder.tvStation = (TextView) convertView.findViewById(R.id.item_autoshift_station_name);
            holder.tvNum = (TextView) convertView.findViewById(R.id.item_autoshift_station_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        holder.tvStation.setText(map.get("station"));
        holder.tvNum.setText(map.get("num"));
        return convertView;
    }

    private static class ViewHolder {
        TextView tvStation;
        TextView tvNum;
    }
}
