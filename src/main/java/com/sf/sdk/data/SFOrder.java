/*
 * Holds one payment order's parameters and converts them to and from org.json form. The JSONObject
 * constructor and toJSONObject use the same key names and the same nested "orderResult" object, so
 * an order written by toJSONObject can be rebuilt by the constructor. orderType and payType appear
 * in neither conversion, so a rebuilt order has their default of 1. formatPrice turns the integer
 * price into a two-decimal display string.
 */
package com.sf.sdk.data;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关参数构造类。
 */
public class SFOrder implements Serializable {

    /**
     * A fixed stream version lets instances serialized before a compatible field change still
     * deserialize; changing it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = -4874446542923682179L;

    private String productID;
    private String productName;
    private String productDesc;
    //默认购买一个
    private int quantity = 1;
    /**
     * formatPrice divides this integer by 100, so 199 is shown as 1.99.
     */
    private int price;
    /**
     * Defaults to 1 and is neither read by the JSON constructor nor written by toJSONObject.
     */
    private int orderType = 1;
    private String currency;
    private String roleID;
    private String roleName;
    //角色所在的服务器id
    private String serverID;
    private String roleLevel;
    private String serverName;
    private String vipLevel;
    private String cpOrderID;
    /**
     * 默认是1
     */
    private int payType = 1;
    //支付结果通知地址
    private String payNotifyUrl;
    //额外扩展字段
    private String extra;

    /**
     * Read and written as a JSON long; it is 0 when the JSON constructor finds no "orderTime" key.
     */
    private long orderTime;

    private String language;
    /**
     * Null unless set or parsed from a nested "orderResult" object; toJSONObject leaves the key
     * out while it is null.
     */
    private SFOrderResult orderResult;

    /**
     * 构造方法
     */
    public SFOrder() {

    }

    /**
     * 构造方法
     */
    public SFOrder(JSONObject obj) {
        // optString returns an empty string for an absent key, so string fields built here are ""
        // rather than null, and toJSONObject then writes them back as empty strings instead of
        // omitting them.
        productID = obj.optString("productID");
        productName = obj.optString("productName");
        productDesc = obj.optString("productDesc");
        // A missing quantity falls back to 1, matching the field default, while a missing price on
        // the next line becomes 0.
        quantity = obj.optInt("quantity", 1);
        price = obj.optInt("price");
        currency = obj.optString("currency");
        roleID = obj.optString("roleID");
        roleName = obj.optString("roleName");
        roleLevel = obj.optString("roleLevel");
        serverID = obj.optString("serverID");
        serverName = obj.optString("serverName");
        vipLevel = obj.optString("vipLevel");
        cpOrderID = obj.optString("cpOrderID");
        payNotifyUrl = obj.optString("payNotifyUrl");
        extra = obj.optString("extra");
        language = obj.optString("language");
        orderTime = obj.optLong("orderTime");
        // 支付结果以嵌套对象存放，与toJSONObject的格式一致
        JSONObject result = obj.optJSONObject("orderResult");
        // When the key is absent or its value is not a JSON object, orderResult stays null and
        // toJSONObject later leaves it out.
        if (result != null) {
            orderResult = new SFOrderResult();
            orderResult.setOrderID(result.optString("orderID"));
            orderResult.setProductID(result.optString("productID"));
            orderResult.setRealProductID(result.optString("realProductID"));
            orderResult.setOrderResult(result.optString("orderResult"));
        }
    }

    /**
     * 格式化订单价格(将订单的分转成元)
     *
     * @return 转换后的元
     */
    public String formatPrice() {
        // Casting to float before dividing keeps the cents, and Locale.US makes the separator a
        // dot: price 199 gives "1.99", 5 gives "0.05" and 0 gives "0.00".
        return String.format(Locale.US, "%.2f", (float) price / 100);
    }

    /**
     * 获取厂商的订单 id
     *
     * @return 厂商订单id
     */
    public String getCpOrderID() {
        return cpOrderID;
    }

    /**
     * 获取支付的**币种
     *
     * @return 币种
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * 获取支付扩展参数
     *
     * @return 扩展参数
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 获取支付语言
     *
     * @return 支付语言
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 获取支付回调参数
     *
     * @return 支付结果类
     */
    public SFOrderResult getOrderResult() {
        return orderResult;
    }

    /**
     * 获取订单创建的时间
     *
     * @return 订单创建时间
     */
    public long getOrderTime() {
        return orderTime;
    }

    /**
     * 获取订单类型
     *
     * @return 订单类型
     */
    public int getOrderType() {
        return orderType;
    }

    /**
     * 获取支付结果通知地址
     *
     * @return 支付结果通知地址
     */
    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    /**
     * 获取支付类型
     *
     * @return 支付类型
     */
    public int getPayType() {
        return payType;
    }

    /**
     * 获取商品** 分
     */
    public int getPrice() {
        return price;
    }

    /**
     * 获取商品描述
     *
     * @return 商品描述
     */
    public String getProductDesc() {
        return productDesc;
    }

    /**
     * 获取商品id
     *
     * @return 商品id
     */
    public String getProductID() {
        return productID;
    }

    /**
     * 获取商品名称
     *
     * @return 商品名称
     */
    public String getProductName() {
        return productName;
    }

    /**
     * 获取购买商品的数量
     *
     * @return 购买商品的数量
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * 获取游戏角色id
     *
     * @return 游戏角色id
     */
    public String getRoleID() {
        return roleID;
    }

    /**
     * 获取游戏角色等级
     *
     * @return 游戏角色等级
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * 获取游戏角色名称
     *
     * @return 游戏角色名称
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 获取游戏角色所在的区服id
     *
     * @return 游戏角色所在的区服id
     */
    public String getServerID() {
        return serverID;
    }

    /**
     * 获取游戏区服名称
     *
     * @return 游戏区服名称
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * 获取VIP的等级
     *
     * @return VIP的等级
     */
    public String getVipLevel() {
        return vipLevel;
    }

    /**
     * 设置厂商的订单id
     *
     * @param cpOrderID 厂商订单id
     */
    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    /**
     * 设置支付的**币种 例如:USD
     *
     * @param currency ** 的 iSO 代码
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 设置支付扩展参数
     *
     * @param extra 扩展参数
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 设置支付语言 例如：ZH-ZN
     *
     * @param language 语言
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 设置支付回调参数
     *
     * @param orderResult 支付结果类
     */
    public void setOrderResult(SFOrderResult orderResult) {
        // The instance is stored as given, and toJSONObject reads its four fields at call time, so
        // later changes to the same SFOrderResult show up in the next conversion.
        this.orderResult = orderResult;
    }

    /**
     * 设置订单创建的时间
     *
     * @param orderTime 订单创建的时间
     */
    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    /**
     * 设置订单类型
     *
     * @param orderType 订单类型
     */
    public void setOrderType(int orderType) {
        // The value lives only in this object and in its Java serialized form, because neither
        // JSON conversion carries it.
        this.orderType = orderType;
    }

    /**
     * 设置支付结果通知地址
     *
     * @param payNotifyUrl 支付结果通知地址
     */
    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    /**
     * 设置支付类型
     *
     * @param payType 支付类型
     */
    public void setPayType(int payType) {
        // Like orderType, payType is not carried by either JSON conversion.
        this.payType = payType;
    }

    /**
     * 设置**的售价(单位:分)
     *
     * @param price 售价
     */
    public void setPrice(int price) {
        // No range check is made, and formatPrice shows whatever value is stored, so 1000 becomes
        // "10.00".
        this.price = price;
    }

    /**
     * 设置商品描述
     *
     * @param productDesc 商品描述
     */
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 设置商品id
     *
     * @param productID 商品id
     */
    public void setProductID(String productID) {
        this.productID = productID;
    }

    /**
     * 设置商品名称
     *
     * @param productName 商品名称
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 设置购买商品的数量
     *
     * @param quantity 购买商品的数量
     */
    public void setQuantity(int quantity) {
        // formatPrice uses price alone and does not multiply it by quantity.
        this.quantity = quantity;
    }

    /**
     * 设置游戏角色id
     *
     * @param roleID 游戏角色id
     */
    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    /**
     * 设置游戏角色等级
     *
     * @param roleLevel 游戏角色等级
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * 设置游戏角色名称
     *
     * @param roleName 游戏角色名称
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 设置区服id
     *
     * @param serverID 区服id
     */
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /**
     * 设置区服名称
     *
     * @param serverName 区服名称
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 设置玩家的VIP等级
     *
     * @param vipLevel 玩家的VIP等级
     */
    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * 参数转换成JSONObject类
     *
     * @return JSONObject类
     */
    public JSONObject toJSONObject() {
        // Each call builds a fresh object, so the caller can change the result without touching
        // this order.
        JSONObject object = new JSONObject();
        try {
            // putOpt skips a null value, so string fields that were never set are left out, while
            // the int and long fields below are always written, even when 0.
            object.putOpt("productID", productID);
            object.putOpt("productName", productName);
            object.putOpt("productDesc", productDesc);
            object.putOpt("quantity", quantity);
            object.putOpt("price", price);
            object.putOpt("currency", currency);
            object.putOpt("roleID", roleID);
            object.putOpt("roleName", roleName);
            object.putOpt("roleLevel", roleLevel);
            object.putOpt("serverID", serverID);
            object.putOpt("serverName", serverName);
            object.putOpt("vipLevel", vipLevel);
            object.putOpt("cpOrderID", cpOrderID);
            object.putOpt("payNotifyUrl", payNotifyUrl);
            object.putOpt("extra", extra);
            object.putOpt("language", language);
            object.putOpt("orderTime", orderTime);
            // The nested object uses the same four keys that the JSON constructor reads back.
            if (orderResult != null) {
                JSONObject result = new JSONObject();
                result.putOpt("orderID", orderResult.getOrderID());
                result.putOpt("productID", orderResult.getProductID());
                result.putOpt("realProductID", orderResult.getRealProductID());
                result.putOpt("orderResult", orderResult.getOrderResult());
                object.putOpt("orderResult", result);
            }
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever keys were added
            // before the failure.
            e.printStackTrace();
        }
        return object;
    }

}
