package com.garnotra.ec.multishop.model;

import lombok.Data;

/**
 * One shop of the mall (a language/country storefront); Lombok makes the getters and a
 * constructor taking the four values in declaration order.
 */
@Data
public class MultiShopItem {
    private final String shopNo;
    private final String language;
    private final String country;
    private final String name;
}
