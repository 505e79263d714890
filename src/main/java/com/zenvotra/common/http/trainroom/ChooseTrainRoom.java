package com.zenvotra.common.http.trainroom;

import java.io.Serializable;

/**
 * Read-only room picker item (training rooms and meeting rooms alike). id is numeric text.
 */
public class ChooseTrainRoom implements Serializable {
    private String id;
    private String name;
    private String location;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "ChooseTrainRoom{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
