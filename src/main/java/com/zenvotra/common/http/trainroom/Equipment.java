/*
 * Read-only device of a training room: id, name, code, location, price and building date, all kept
 * as text with getters only.
 */
package com.zenvotra.common.http.trainroom;

import java.io.Serializable;

/**
 * Read-only device of a training room. id is numeric text; price is text shown as is.
 */
public class Equipment implements Serializable {
    private String id;
    private String name;
    private String code;
    private String location;
    /**
     * No rounding or currency formatting happens here, because the value is never parsed.
     */
    private String price;
    private String buildingDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLocation() {
        return location;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returned as the received text, with no date parsing or format check.
     */
    public String getBuildingDate() {
        return buildingDate;
    }

    /**
     * Prints all six fields for logging.
     */
    @Override
    public String toString() {
        return "Equipment{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", location='" + location + '\'' +
                ", price='" + price + '\'' +
                ", buildingDate='" + buildingDate + '\'' +
                '}';
    }
}
