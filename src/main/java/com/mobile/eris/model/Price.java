/*
 * Exposes a product id, title and description through getters only; with no setters, code outside
 * the package cannot change them.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Price extends BaseModel implements Serializable {
    Long productId;
    String description;
    String title;

    public Long getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
