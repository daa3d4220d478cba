package com.elvania.crm.data.model.contract;

import com.elvania.crm.data.model.opportunity.OppoProduct;

import java.io.Serializable;

/**
 * A product line of a contract: the product, its sale price, count and unit.
 */
public class ContractProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long productId;
    private String productName;
    private double salePrice;
    private double number;
    private String unit;

    public ContractProductInfo() {
    }

    /** A line of one of the product at its catalogue price. */
    public ContractProductInfo(OppoProduct product) {
        productId = product.getId();
        productName = product.getName();
        salePrice = product.getPrice();
        number = 1;
        unit = product.getUnit();
    }

    public String getProductName() {
        return productName;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public double getNumber() {
        return number;
    }

    public String getUnit() {
        return unit;
    }
}
