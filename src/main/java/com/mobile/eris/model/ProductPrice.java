/*
 * Holds one purchasable price option from JSON: key, label, raw price string, title, display text,
 * currency, unit, extra and an untyped payload. setDisplayPrice fills placeholders in the display
 * text from price and key, so setPrice and setKey must run before it. setTitle cuts the title at
 * its first opening parenthesis.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import app.util.AppGlobals;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductPrice extends BaseModel implements Serializable {
    @SerializedName("a1")String key;
    @SerializedName("a2")String label;
    @SerializedName("a3")String price;
    @SerializedName("a4")String title;
    @SerializedName("a5")String displayPrice;
    @SerializedName("a6")String currency;
    @SerializedName("a7")String unit;
    @SerializedName("a8")String extra;
    @SerializedName("a9") Object payload;

    public ProductPrice() {}

    public ProductPrice(int i) {}

    public final String getUnit() {
        return this.unit;
    }

    public final String getDisplayPrice() {
        return this.displayPrice;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final Object getPayload() {
        return this.payload;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPrice() {
        return this.price;
    }

    public final void setUnit(String str) {
        this.unit = str;
    }

    public final void setDisplayPrice(String str) {
        this.displayPrice = str;
        // "!price!" is replaced with the raw price; if price is null the replace throws, and the
        // catch sets displayPrice to the text "null".
        if (str != null && str.indexOf("!price!") != -1) {
            try {
                this.displayPrice = this.displayPrice.replace("!price!", this.price);
            } catch (Exception e) {
                this.displayPrice = String.valueOf(this.price);
            }
        }
        // Stops here unless the text, possibly already filled by "!price!", still holds
        // "!pricepermonth!".
        if (this.displayPrice == null
                || this.displayPrice.indexOf("!pricepermonth!") == -1) {
            return;
        }
        try {
            // number of months covered by the product key
            int i = 1;
            // Key "2" divides by 3 months and "3" by 6; any other key, including null, divides by
            // 1.
            if ("2".equals(this.key)) {
                i = 3;
            } else if ("3".equals(this.key)) {
                i = 6;
            }
            // Any exception in this block replaces the whole display text with the raw price,
            // dropping the rest of the template.
            double doubleValue = new Double(
                    AppGlobals.AppUtils.parsePrice(this.price)).doubleValue();
            double d = (double) i;
            double d2 = doubleValue / d;
            String str2 = this.displayPrice;
            StringBuilder sb = new StringBuilder();
            String str3 = this.price;
            StringBuffer stringBuffer = new StringBuffer();
            // When AppUtils.isNumeric rejects the price, every digit, dot and comma is removed to
            // keep only the symbols as a prefix; for example, "$29.99" leaves "$".
            if (!AppGlobals.AppUtils.isNumeric(str3)) {
                for (int i2 = 0; i2 < str3.length(); i2++) {
                    if ("0123456789.,".indexOf(str3.charAt(i2)) == -1) {
                        stringBuffer.append(str3.charAt(i2));
                    }
                }
                str3 = stringBuffer.toString();
            }
            sb.append(str3);
            int requestCounter = AppGlobals.AppHelper.requestCounter;
            // Rounds to two decimals half-up. If parsePrice yields 29.99 with key "2", then 29.99
            // / 3 = 9.9966... rounds to 10.0, and "$29.99" fills the placeholder with "$10.0".
            sb.append(String.valueOf(
                    new BigDecimal(d2).setScale(2, 4).doubleValue()));
            this.displayPrice = str2.replace("!pricepermonth!", sb.toString());
        } catch (Exception e2) {
            this.displayPrice = String.valueOf(this.price);
        }
    }

    public final void setCurrency(String str) {
        this.currency = str;
    }

    public final void setPayload(Object obj) {
        this.payload = obj;
    }

    public final void setKey(String str) {
        this.key = str;
    }

    public final void setTitle(String str) {
        this.title = str;
        if (this.title != null) {
            String str2 = this.title;
            // Keeps only the text before the first "(", including any trailing space: "Gold (3
            // months)" becomes "Gold ", and a title starting with "(" becomes empty.
            if (str2.indexOf("(") != -1) {
                this.title = str2.substring(0, this.title.indexOf("("));
            }
        }
    }

    public final void setExtra(String str) {
        this.extra = str;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setPrice(String str) {
        this.price = str;
    }

    /**
     * Returns the raw price string, the same value as getPrice.
     */
    public String getAmount() {
        return price;
    }
}
