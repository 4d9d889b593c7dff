/*
 * Wraps a list of ShoppingCarInfo items in a single object under the name cars.
 */
package com.garlalin.bean;

import java.util.List;

public class ShoppingCarList {
    private List<ShoppingCarInfo> cars;

    public List<ShoppingCarInfo> getCars() {
        return cars;
    }

    public void setCars(List<ShoppingCarInfo> cars) {
        this.cars = cars;
    }
}
