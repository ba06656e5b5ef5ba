/*
 * Plain data holder for one maintenance record: primary key, customer name, car model, plate
 * number and three amounts. It exposes public fields plus getters and setters and contains no
 * logic.
 */
package com.priritor.mobile.bean;

public class Maintain {
    public String pkId;// 主键
    public String naCustomer;// 客户名称
    public String carModel;// 车型
    public String carNoWhole;// 牌照号码
    /**
     * All three amounts are kept as Strings; nothing here parses, formats or checks them, so any
     * arithmetic belongs to callers.
     */
    public String amount;// 应收金额
    public String amountAll;//总金额
    public String amountReal;//实收金额

    public String getAmount() {
        return amount;
    }

    public String getAmountAll() {
        return amountAll;
    }

    public String getAmountReal() {
        return amountReal;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarNoWhole() {
        return carNoWhole;
    }

    public String getNaCustomer() {
        return naCustomer;
    }

    public String getPkId() {
        return pkId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountAll(String amountAll) {
        this.amountAll = amountAll;
    }

    public void setAmountReal(String amountReal) {
        this.amountReal = amountReal;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setCarNoWhole(String carNoWhole) {
        this.carNoWhole = carNoWhole;
    }

    public void setNaCustomer(String naCustomer) {
        this.naCustomer = naCustomer;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }
}
