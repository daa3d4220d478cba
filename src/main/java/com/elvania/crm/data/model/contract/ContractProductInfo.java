package com.elvania.crm.data.model.contract;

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

    public Long getId() {
        return id;
    }

    public Long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getNumber() {
        return number;
    }

    public String getUnit() {
        return unit;
    }
}
