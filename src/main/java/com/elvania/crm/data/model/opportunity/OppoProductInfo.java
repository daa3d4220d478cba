package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;
import java.util.List;

/**
 * The product lines of an opportunity.
 */
public class OppoProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<OppoProduct> products;

    public List<OppoProduct> getProducts() {
        return products;
    }

    public void setProducts(List<OppoProduct> products) {
        this.products = products;
    }
}
