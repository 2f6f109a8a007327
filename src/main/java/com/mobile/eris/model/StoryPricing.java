package com.mobile.eris.model;

import java.io.Serializable;

/**
 * What a story costs in coins, by how long it stays in the strip (the configuration's storyPrices).
 */
public class StoryPricing implements Serializable {
    int price6Hours, price12Hours, price24Hours, price48Hours;

    public StoryPricing(int price6Hours, int price12Hours, int price24Hours, int price48Hours) {
        this.price6Hours = price6Hours;
        this.price12Hours = price12Hours;
        this.price24Hours = price24Hours;
        this.price48Hours = price48Hours;
    }

    public int getPrice6Hours() {
        return price6Hours;
    }

    public int getPrice12Hours() {
        return price12Hours;
    }

    public int getPrice24Hours() {
        return price24Hours;
    }

    public int getPrice48Hours() {
        return price48Hours;
    }
}
