/*
 * Holds two separate product lists in one serializable object: products for OppoProduct lines and
 * product for ContractProductInfo lines. The two fields differ by one letter, so pick the getter
 * by its element type.
 */
package com.elvania.crm.data.model.opportunity;

import com.elvania.crm.data.model.contract.ContractProductInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The product lines of an opportunity.
 */
public class OppoProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<OppoProduct> products;
    /** A contract's product lines. */
    private List<ContractProductInfo> product;

    public List<OppoProduct> getProducts() {
        return products;
    }

    public void setProducts(List<OppoProduct> products) {
        this.products = products;
    }

    public List<ContractProductInfo> getProduct() {
        return product;
    }

    public void setProduct(List<ContractProductInfo> product) {
        this.product = product;
    }
}
