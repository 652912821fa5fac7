/*
 * Lists payment channel codes, showing for each an icon chosen by code and a check image that
 * marks the selected channel. setCheck stores the selection and refreshes the list, getCheck
 * returns what was stored, and getView compares each row's code with it.
 */
package com.caltevan.probuyticket.zh.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltevan.probuyticket.R;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<String> mData = null;
    /**
     * Set only by setCheck; holds the code after the mapping there, not always the code that was
     * passed in.
     */
    private String chooseItem = "";

    public PayChannelAdapter(Context context, List<String> data) {
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    public class ViewHolder {
        ImageView image;
        ImageView check;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder = null;

        if (rowView == null) {
            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.item_pay_channel, null);
            holder.image = (ImageView) rowView.findViewById(R.id.choose_pay_channel_image);
            holder.check = (ImageView) rowView.findViewById(R.id.choose_pay_channel_check);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        //设置图片
        holder.image.setImageResource(getImage(mData.get(position)));

        // Unselected rows get ticket_content_check; only a match below switches to ticket_type2.
        int checkImage = R.mipmap.ticket_content_check;
        // The second test is needed because setCheck stores "ccbScanPay" for "ccbWxAppPay": after
        // setCheck("ccbWxAppPay") the "ccbWxAppPay" row still matches and gets ticket_type2.
        if (chooseItem.equals(mData.get(position))
                || (mData.get(position).equals("ccbWxAppPay") && chooseItem.equals("ccbScanPay"))){
            checkImage = R.mipmap.ticket_type2;
        }
        holder.check.setImageResource(checkImage);


        return rowView;
    }

    /**
     * Maps the four known codes to icons and returns 0 for any other code.
     */
    private int getImage(String type) {

        int image = 0;

        if (type.equals("proWsAlipay")) {
            image = R.mipmap.choose_zhifubao;
        }else if (type.equals("proWsUnionpay")){
            image = R.mipmap.log_yl;
        }else if (type.equals("proAppWeixin")) {
            image = R.mipmap.choose_wechat;
        } else if (type.equals("ccbWxAppPay")) {
            image = R.mipmap.icon_scan;
        }

        return image;
    }

    /**
     * channel is a channel code. After "ccbWxAppPay" is chosen, getCheck returns "ccbScanPay".
     */
    public void setCheck(String channel) {
        chooseItem = channel;
        if ("ccbWxAppPay".equals(channel)){
            chooseItem = "ccbScanPay";
        }

        // Redraws every row so the old selection loses its mark.
        notifyDataSetChanged();
    }

    public String getCheck(){
        return chooseItem;
    }
}
