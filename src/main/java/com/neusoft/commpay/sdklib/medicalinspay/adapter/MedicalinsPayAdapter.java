/*
 * List adapter with one row per bound bank card. Each row shows the card number and picks its
 * background from the card's release-bank code. The list is held by reference and read on every
 * call.
 */
package com.neusoft.commpay.sdklib.medicalinspay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.medicalinspay.bean.BankCardDto;

import java.util.List;

public class MedicalinsPayAdapter extends BaseAdapter {

    public List<BankCardDto> cards;
    private Context context;

    public MedicalinsPayAdapter(Context context, List<BankCardDto> cards) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must be in range; ListView asks only for positions below getCount.
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the holder below belongs to this call alone.
        convertView = inflater.inflate(R.layout.module_sipay_medicalins_pay_bankcards, null);

        ViewHolder holder = new ViewHolder();

        holder.layout_item_bg = (RelativeLayout) convertView.findViewById(R.id.layout_item_bg);
        holder.item_medicalins_pay_bankname = (TextView) convertView.findViewById(R.id.item_medicalins_pay_bankname);
        holder.item_medicalins_pay_bankname.setText(cards.get(position).getBankCardNo());
        // Only these two release-bank codes set a drawable; any other or null code keeps the
        // layout's own background.
        if ("95533".equals(cards.get(position).getReleaseBank())) {
            holder.layout_item_bg.setBackgroundResource(R.drawable.module_sipay_bg_bcb);
        } else if ("95555".equals(cards.get(position).getReleaseBank())) {
            holder.layout_item_bg.setBackgroundResource(R.drawable.module_sipay_bg_cmbc);
        }
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout layout_item_bg;
        public TextView item_medicalins_pay_bankname;
    }

}
