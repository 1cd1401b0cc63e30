/*
 * Stand-in for Play Billing's ProductDetails (see BillingClient), made from the product id asked
 * for: an id with a period ("sub_12m_premium": 12 months) is a subscription whose one offer starts
 * with a 7-day free trial and then renews each period at 1.99 EUR a month; any other id is a
 * one-time product at the price of a year.
 */
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProductDetails {

    private static final long MONTHLY_MICROS = 1_990_000L;

    private final String productId;
    private final int months;

    ProductDetails(String productId) {
        this.productId = productId;
        // The library reads these details from the store, while this stub derives them from the
        // id's first "_<digits>m": "sub_12m_premium" gives 12, "premium" gives 0, meaning
        // one-time.
        final Matcher period = Pattern.compile("_(\\d+)m").matcher(productId);
        this.months = period.find() ? Integer.parseInt(period.group(1)) : 0;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        if (months == 0) {
            return "Premium";
        }
        return "Premium, " + months + (months == 1 ? " month" : " months");
    }

    public String getDescription() {
        return "All premium features, no ads";
    }

    /** Null for a one-time product, as the library gives. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (months == 0) {
            return null;
        }
        // Twelve months give "P1Y" and a phase of 12 × 1,990,000 = 23,880,000 micros, shown as
        // "€23.88"; 3 months give "P3M" at 5,970,000 micros.
        final String period = months % 12 == 0 ? "P" + months / 12 + "Y" : "P" + months + "M";
        return Collections.singletonList(new SubscriptionOfferDetails(productId, Arrays.asList(
                new PricingPhase(0, "P7D"),
                new PricingPhase(months * MONTHLY_MICROS, period))));
    }

    /** Null for a subscription, as the library gives. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return months == 0 ? new OneTimePurchaseOfferDetails(12 * MONTHLY_MICROS) : null;
    }

    private static String format(long micros) {
        // The price is always in US-formatted euros whatever the device locale, where the library
        // gives the store's own formatted price string.
        return micros == 0 ? "Free" : String.format(Locale.US, "€%.2f", micros / 1_000_000.0);
    }

    public static final class SubscriptionOfferDetails {

        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String productId, List<PricingPhase> phases) {
            this.offerToken = productId + "-offer";
            this.pricingPhases = new PricingPhases(phases);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {

        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {

        private final long priceAmountMicros;
        private final String billingPeriod;

        PricingPhase(long priceAmountMicros, String billingPeriod) {
            this.priceAmountMicros = priceAmountMicros;
            this.billingPeriod = billingPeriod;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getFormattedPrice() {
            return format(priceAmountMicros);
        }
    }

    public static final class OneTimePurchaseOfferDetails {

        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return format(priceAmountMicros);
        }
    }
}
