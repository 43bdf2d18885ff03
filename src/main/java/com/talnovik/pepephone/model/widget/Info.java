package com.talnovik.pepephone.model.widget;

import com.google.gson.annotations.SerializedName;

/**
 * Data or voice figures of a line: percentage used, value and total (MB for data, minutes for
 * voice). -1 marks unlimited in value and no data in percentage.
 */
public class Info {
    @SerializedName("percentage")
    private Double percentage;

    @SerializedName("value")
    private Double value;

    @SerializedName("total")
    private Double total;
}
