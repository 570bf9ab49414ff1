/*
 * Holds five final strings for one coupon, with constructor, getters, equals and hashCode
 * generated by Lombok's @Data.
 */
package app.push.model;

import lombok.Data;

@Data
public class CouponData {
    private final String couponNo;
    private final String couponName;
    private final String benefitValue;
    private final String period;
    private final String couponUrl;
}
