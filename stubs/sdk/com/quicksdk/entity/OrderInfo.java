/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 */
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderInfo {
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public void setCpOrderID(String value) {
        fields.put("cpOrderID", value);
    }

    public void setGoodsID(String value) {
        fields.put("goodsID", value);
    }

    public void setGoodsName(String value) {
        fields.put("goodsName", value);
    }

    public void setGoodsDesc(String value) {
        fields.put("goodsDesc", value);
    }

    public void setAmount(double value) {
        fields.put("amount", value);
    }

    public void setCount(int value) {
        fields.put("count", value);
    }

    public void setExtrasParams(String value) {
        fields.put("extrasParams", value);
    }

    public String getCpOrderID() {
        return (String) fields.get("cpOrderID");
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
