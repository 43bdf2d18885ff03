/*
 * Names the element type of the broadband list in Services. The only content declared here is the
 * static nested Discount type, a flat Gson-mapped record holding a code, dates, labels, amounts, a
 * percent, a type, a periodicity and a cumulative flag. Broadband itself has no fields, so when
 * Gson builds the elements of Services.broadband it puts no data into them. Discount is a separate
 * type, reached as Broadband.Discount.
 */
package com.talnovik.pepephone.model.service;

import com.google.gson.annotations.SerializedName;

public class Broadband{


        /**
         * Declared static so Gson can create it without an enclosing Broadband instance. A
         * non-static inner class needs an outer object, which Gson's reflective construction does
         * not supply.
         */
        public static class Discount {

            @SerializedName("code")
            private String code;
            /**
             * startDate and endDate are raw strings that are never parsed, so any ordering check
             * on them is a string comparison. That matches date order only if the service sends a
             * fixed-width format with the most significant part first.
             */
            @SerializedName("startDate")
            private String startDate;
            @SerializedName("endDate")
            private String endDate;
            /**
             * The Literal variants are separate strings taken from the JSON. Nothing here derives
             * them from startDate or endDate, so the two can disagree if the payload does.
             */
            @SerializedName("startDateLiteral")
            private String startDateLiteral;
            @SerializedName("endDateLiteral")
            private String endDateLiteral;
            @SerializedName("description")
            private String description;
            @SerializedName("category")
            private String category;
            @SerializedName("subCategory")
            private String subCategory;
            /**
             * amount, amountWithTax and percent are independent Floats taken as sent. No code here
             * relates them (for example, by computing amountWithTax from amount), so each may be
             * null on its own.
             */
            @SerializedName("amount")
            private Float amount;
            @SerializedName("amountWithTax")
            private Float amountWithTax;
            @SerializedName("percent")
            private Float percent;
            @SerializedName("type")
            private String type;
            /**
             * A plain string, with no set of allowed values enforced here.
             */
            @SerializedName("periodicity")
            private String periodicity;
            /**
             * A boxed Boolean, so a missing key gives null rather than false. Test it with
             * Boolean.TRUE.equals(getCumulative()) instead of unboxing it.
             */
            @SerializedName("cumulative")
            private Boolean cumulative;

            /**
             * The accessors pass values through unchanged. Gson sets the fields directly, so logic
             * added to a setter does not run during parsing.
             */
            @SerializedName("code")
            public String getCode() {
                return code;
            }

            @SerializedName("code")
            public void setCode(String code) {
                this.code = code;
            }

            @SerializedName("startDate")
            public String getStartDate() {
                return startDate;
            }

            @SerializedName("startDate")
            public void setStartDate(String startDate) {
                this.startDate = startDate;
            }

            @SerializedName("endDate")
            public String getEndDate() {
                return endDate;
            }

            @SerializedName("endDate")
            public void setEndDate(String endDate) {
                this.endDate = endDate;
            }

            @SerializedName("startDateLiteral")
            public String getStartDateLiteral() {
                return startDateLiteral;
            }

            @SerializedName("startDateLiteral")
            public void setStartDateLiteral(String startDateLiteral) {
                this.startDateLiteral = startDateLiteral;
            }

            @SerializedName("endDateLiteral")
            public String getEndDateLiteral() {
                return endDateLiteral;
            }

            @SerializedName("endDateLiteral")
            public void setEndDateLiteral(String endDateLiteral) {
                this.endDateLiteral = endDateLiteral;
            }

            @SerializedName("description")
            public String getDescription() {
                return description;
            }

            @SerializedName("description")
            public void setDescription(String description) {
                this.description = description;
            }

            @SerializedName("category")
            public String getCategory() {
                return category;
            }

            @SerializedName("category")
            public void setCategory(String category) {
                this.category = category;
            }

            @SerializedName("subCategory")
            public String getSubCategory() {
                return subCategory;
            }

            @SerializedName("subCategory")
            public void setSubCategory(String subCategory) {
                this.subCategory = subCategory;
            }

            @SerializedName("amount")
            public Float getAmount() {
                return amount;
            }

            @SerializedName("amount")
            public void setAmount(Float amount) {
                this.amount = amount;
            }

            @SerializedName("amountWithTax")
            public Float getAmountWithTax() {
                return amountWithTax;
            }

            @SerializedName("amountWithTax")
            public void setAmountWithTax(Float amountWithTax) {
                this.amountWithTax = amountWithTax;
            }

            @SerializedName("percent")
            public Float getPercent() {
                return percent;
            }

            @SerializedName("percent")
            public void setPercent(Float percent) {
                this.percent = percent;
            }

            @SerializedName("type")
            public String getType() {
                return type;
            }

            @SerializedName("type")
            public void setType(String type) {
                this.type = type;
            }

            @SerializedName("periodicity")
            public String getPeriodicity() {
                return periodicity;
            }

            @SerializedName("periodicity")
            public void setPeriodicity(String periodicity) {
                this.periodicity = periodicity;
            }

            @SerializedName("cumulative")
            public Boolean getCumulative() {
                return cumulative;
            }

            @SerializedName("cumulative")
            public void setCumulative(Boolean cumulative) {
                this.cumulative = cumulative;
            }
        }

    }
