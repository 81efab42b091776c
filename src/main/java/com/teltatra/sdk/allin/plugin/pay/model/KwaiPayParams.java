/*
 * Holds the parameters of one payment request. Instances are built only through the nested Builder
 * and read back through getters, because the outer class has no setters. The Builder's
 * setOderDataJson parses the server's order JSON and, depending on payType, derives merchantId,
 * bizContent, outTradeNo and the gateway signing fields. So setPayType, and for "pc" also setPrice
 * and setProductName, must be called before it. The class is Serializable, and the order JSON is
 * carried as plain text by the custom writeObject and readObject.
 */
package com.teltatra.sdk.allin.plugin.pay.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiPayParams implements Serializable {

    private static final String TAG = "KwaiPayParams";

    // 支付方式 "unified":统一下单, "pc":二维码支付(PC支付), 其他:网关通道下单
    private String payType;
    // 金额
    private String price;
    // 商品名称
    private String productName;
    // 商品数量
    private String productNum;
    // 商品Id
    private String productId;
    // 商品描述
    private String productDes;
    // 商户在快手注册的id | 渠道id
    private String merchantId;
    /**
     * For "pc" this is JSON text holding total_amount and subject. For the gateway branch it is
     * the server's biz_content. For "unified" it stays null.
     */
    private String bizContent;
    // 游戏内部订单号
    private String outTradeNo;
    // 游戏内部充值回调标识,AllIn平台的订单号
    private String orderId;
    // 游戏服务器下发的网关订单号数据：json; JSONObject is not serializable, so writeObject and
    // readObject carry it as its text.
    private transient JSONObject oderDataJson = new JSONObject();

    // 时间戳(服务端下单)
    private long timestamp;
    // 签名(服务端下单)
    private String sign;
    // api的版本号
    private String version;
    // 数据格式
    private String format;
    private String coinName;
    private String serverId;


    /**
     * Copies every builder field. The JSON object reference is shared with the builder rather than
     * copied, so later changes made through the builder's object show here too.
     */
    private KwaiPayParams(Builder builder) {
        payType = builder.payType;
        price = builder.price;
        productName = builder.productName;
        productNum = builder.productNum;
        productId = builder.productId;
        productDes = builder.productDes;
        merchantId = builder.merchantId;
        bizContent = builder.bizContent;
        outTradeNo = builder.outTradeNo;
        orderId = builder.orderId;
        oderDataJson = builder.oderDataJson;
        // 网关添加
        timestamp = builder.timestamp;
        sign = builder.sign;
        version = builder.version;
        format = builder.format;
        coinName = builder.coinName;
        serverId = builder.serverId;
    }

    /**
     * Writes the default fields first and the JSON text second. readObject must read them back in
     * exactly this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(oderDataJson.toString());
    }

    /**
     * Rebuilds the transient JSON from the text written by writeObject. Malformed text becomes an
     * InvalidObjectException, so deserialization fails with a serialization error instead of an
     * unchecked JSONException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            oderDataJson = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Compares against the literal, so a null payType gives false instead of throwing.
     */
    public boolean isQrPayType() {
        return "pc".equals(payType);
    }

    /**
     * 是否是统一下单方式
     */
    public boolean isUnifiedPayType() {
        return "unified".equals(payType);
    }

    public String getPayType() {
        return payType;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getBizContent() {
        return bizContent;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getVersion() {
        return version;
    }

    public String getFormat() {
        return format;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductDes() {
        return productDes;
    }

    public String getProductNum() {
        return productNum;
    }

    public String getCoinName() {
        return coinName;
    }


    public String getServerId() {
        return serverId;
    }

    /**
     * 返回参数的Json格式， 参数均为业务侧下发，快手方未做任何处理
     */
    public JSONObject getOderDataJson() {
        // Returns the live object, not a copy, so changes made by the caller are visible through
        // this instance.
        return oderDataJson;
    }

    @Override
    public String toString() {
        // oderDataJson is printed unquoted as JSON text. It cannot be null for instances from
        // build() or from deserialization.
        return "KwaiPayParams{" +
                "payType='" + payType + '\'' +
                ", price='" + price + '\'' +
                ", productName='" + productName + '\'' +
                ", productNum='" + productNum + '\'' +
                ", productId='" + productId + '\'' +
                ", productDes='" + productDes + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", bizContent='" + bizContent + '\'' +
                ", outTradeNo='" + outTradeNo + '\'' +
                ", orderId='" + orderId + '\'' +
                ", oderDataJson=" + oderDataJson.toString() +
                ", timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                ", version='" + version + '\'' +
                ", format='" + format + '\'' +
                ", coinName='" + coinName + '\'' +
                ", serverId='" + serverId + '\'' +
                '}';
    }

    /**
     * Setters return the builder for chaining. merchantId, bizContent, outTradeNo, timestamp, sign
     * and format have no setters and are filled only by setOderDataJson.
     */
    public static class Builder {
        private String payType;
        private String price;
        private String productName;
        private String productNum;
        private String productId;
        private String productDes;
        private String merchantId;
        /**
         * Starts as an empty object, so a build without setOderDataJson yields {} rather than
         * null.
         */
        private JSONObject oderDataJson = new JSONObject();
        private String bizContent;
        private String outTradeNo;
        private String orderId;
        private long timestamp;
        private String sign;
        private String version;
        private String format;
        private String coinName;
        private String serverId;

        public Builder setPayType(String payType) {
            this.payType = payType;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductNum(String productNum) {
            this.productNum = productNum;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductDes(String productDes) {
            this.productDes = productDes;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * Parses the order data and fills derived fields from the payType set so far. Example for
         * "pc" with price "6.00", productName "Gem" and data {"merchantId":"m1"}: merchantId
         * becomes "m1" and bizContent becomes {"total_amount":"6.00","subject":"Gem"}. Any other
         * payType, including null, takes the gateway branch with snake_case keys.
         */
        public Builder setOderDataJson(String oderDataStr) {
            try {
                oderDataJson = new JSONObject(oderDataStr);
                if ("pc".equals(payType)) {
                    // optString returns "" for a missing key, so an absent merchant id gives an
                    // empty string, not null.
                    merchantId = oderDataJson.optString("merchantId");
                    JSONObject bizContentObj = new JSONObject();
                    bizContentObj.put("total_amount", price);
                    bizContentObj.put("subject", productName);
                    bizContent = bizContentObj.toString();
                } else if ("unified".equals(payType)) {
                    merchantId = oderDataJson.optString("merchantId");
                    outTradeNo = oderDataJson.optString("outTradeNo");
                } else {
                    merchantId = oderDataJson.optString("merchant_id");
                    bizContent = oderDataJson.optString("biz_content");
                    // The timestamp must be numeric text or a number, for example "123" gives
                    // 123L. A missing key gives "", and parseLong then throws, which the catch
                    // below rethrows.
                    timestamp = Long.parseLong(oderDataJson.optString("timestamp"));
                    sign = oderDataJson.optString("sign");
                    version = oderDataJson.optString("version");
                    format = oderDataJson.optString("format");
                }
                return this;
            } catch (Exception e) {
                // Bad JSON, a null string or a non-numeric timestamp all end here as an unchecked
                // exception that carries the cause's text. By that point oderDataJson may already
                // have been replaced.
                throw new RuntimeException("formatOrderData error: " + e);
            }
        }

        /**
         * For the gateway branch, setOderDataJson also writes version, so whichever of the two
         * calls runs last decides the value.
         */
        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setCoinName(String coinName) {
            this.coinName = coinName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public KwaiPayParams build() {
            return new KwaiPayParams(this);
        }
    }
}
