/*
 * Mutable record of a purchased product: its id, name, extension string, integer price and coin
 * name. toJSON turns these into a JSON string under fixed keys. Getters and setters are plain
 * field access.
 */
package com.teltatra.sdk.allin.plugin.pay.model;

import android.util.Log;

import org.json.JSONObject;

public class PayResultModel {

    /**
     * 商品包名
     */
    private String productID;

    /**
     * 商品名称
     */
    private String productName;


    /**
     * 扩展存储字符串
     */
    private String extension;


    private int price;

    /**
     * 币种名称
     * 币种
     */
    private String coinName;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }


    /**
     * Serializes the five fields under the keys productID, productName, extension, price and
     * coinName. If a put throws, the error is logged and whatever was added before the failure is
     * still returned as text.
     */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("productID", productID);
            json.put("productName", productName);
            json.put("extension", extension);
            json.put("price", price);
            json.put("coinName", coinName);
        } catch (Exception e) {
            Log.e("PayResultModel", e.getMessage());
        }
        return json.toString();
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinName() {
        return coinName;
    }

    public int getPrice() {
        return price;
    }


}
