/*
 * Holds one product line of an opportunity as a serializable bean; count is kept as text and
 * converted on demand.
 */
package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;

/**
 * A product line of an opportunity: the product, its price and the count sold.
 */
public class OppoProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private double price;
    private String count;
    private String unit;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUnit() {
        return unit;
    }

    public double getDoubleCount() {
        // A null or empty count counts as 0; otherwise the text is parsed, so "2.5" gives 2.5, and
        // non-numeric text makes Double.parseDouble throw NumberFormatException.
        return count == null || count.isEmpty() ? 0 : Double.parseDouble(count);
    }
}
