// Stand-in for the push provider's SDK: the device's channel; it gets an id at takeOff.
package com.urbanairship.channel;

public class AirshipChannel {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
