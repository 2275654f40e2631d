package com.neusoft.commpay.sdklib.pay.busi.bean.compare;

import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;

import java.util.Comparator;

/**
 * Orders the channels by their numeric methodId; channels without a numeric id go last.
 */
public class ChannelsComparator implements Comparator<CommPayMethodsDTO.ChannelsDTO> {

    @Override
    public int compare(CommPayMethodsDTO.ChannelsDTO lhs, CommPayMethodsDTO.ChannelsDTO rhs) {
        return Long.compare(order(lhs), order(rhs));
    }

    private static long order(CommPayMethodsDTO.ChannelsDTO dto) {
        try {
            return Long.parseLong(dto.getChannel().getMethodId());
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }
}
