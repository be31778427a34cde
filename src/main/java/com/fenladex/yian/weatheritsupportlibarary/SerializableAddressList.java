/*
 * Wraps saved places in a public, mutable list that callers fill directly, so the whole set can go
 * into a Bundle.
 */
package com.fenladex.yian.weatheritsupportlibarary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of places that can travel in a Bundle. Empty when new.
 */
public class SerializableAddressList implements Serializable {

    public List<SerializableAddress> entries = new ArrayList<>();
}
