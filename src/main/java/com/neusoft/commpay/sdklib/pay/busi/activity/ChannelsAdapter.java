/*
 * Binds payment channel entries to checkbox rows in a list. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag, then picks an icon from the channel's method id and sets it
 * as the left drawable at 29dp. It sets a check selector as the right drawable at 15dp and copies
 * the entry's checked flag and Chinese name onto the checkbox. Rows whose method id is null are
 * returned without being rebound.
 */
package com.neusoft.commpay.sdklib.pay.busi.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.neusoft.commpay.base.ui.adapter.BaseListAdapter;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.base.util.Utility;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;

import java.util.List;

public class ChannelsAdapter extends BaseListAdapter<CommPayMethodsDTO.ChannelsDTO> {

    public ChannelsAdapter(Context context) {
        super(context);
    }

    public ChannelsAdapter(Context context, List<CommPayMethodsDTO.ChannelsDTO> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its holder stored in the tag only when no recycled view is
        // given; otherwise the tag already holds that row's holder.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.getmInflater().inflate(R.layout.module_sipay_layout_chanels_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chb_chanel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position must be within the list from getList, or get throws before any binding.
        CommPayMethodsDTO.ChannelsDTO obj = this.getList().get(position);

        if (obj.getChannel().getMethodId()!=null){

            String type = obj.getChannel().getMethodId();
            int imgId = 0;
            // Ids "1" and "2" each get their own icon, "3", "5" and "6" share one, and "999", "4"
            // and "70" share another; any other id leaves imgId at 0.
            switch (type){
                case "1":
                    imgId = R.drawable.module_sipay_tenpay;//微信
                    break;
                case "2":
                    imgId = R.drawable.module_sipay_alipay;//支付宝
                    break;
                case "999":
                    imgId = R.drawable.module_sipay_tpapay;//TPA积分
                    break;
                case "3":
                    //银联
                    imgId = R.drawable.module_sipay_unionpay;
                    break;
                case "4":
                    //TPA积分
                    imgId = R.drawable.module_sipay_tpapay;
                    break;
                case "5":
                    imgId = R.drawable.module_sipay_unionpay;
                    break;
                case "6":
                    imgId = R.drawable.module_sipay_unionpay;
                    break;
                case "70":
                    //积分
                    imgId = R.drawable.module_sipay_tpapay;
                    break;
            }


            // Any exception in binding is caught and ignored, so the row is returned bound only as
            // far as it got.
            try{

                // An imgId of 0 yields a null drawable, which leaves the checkbox's left side
                // without an icon.
                Drawable drawable = imgId == 0 ? null : ContextCompat.getDrawable(getContext(), imgId);
                Drawable drawableCheck=ContextCompat.getDrawable(getContext(), R.drawable.module_sipay_chanels_check_selector);;
                // setCompoundDrawables uses each drawable's existing bounds, so bounds must be set
                // first or the icons draw at zero size.
                if (drawable != null) drawable.setBounds(0,0, Utility.dip2px(getContext(),29), Utility.dip2px(getContext(),29));

                drawableCheck.setBounds(0,0,Utility.dip2px(getContext(),15),Utility.dip2px(getContext(),15));
                holder.checkBox.setCompoundDrawables(drawable,null,drawableCheck,null);
                // Both states are set explicitly because a recycled row still carries the checked
                // state of the entry it showed before.
                if (obj.isChecked()){
                    holder.checkBox.setChecked(true);
                }else {
                    holder.checkBox.setChecked(false);
                }

                holder.checkBox.setText(obj.getChannel().getMethodNameCn());
            }catch (Exception ex){

            }

        }
        return convertView;
    }


    /**
     * Caches the row's checkbox so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        CheckBox checkBox;
    }
}
