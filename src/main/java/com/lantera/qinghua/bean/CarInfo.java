/*
 * Plain holder for a vehicle's logo, name, model and brand strings, with no behavior.
 */
package com.lantera.qinghua.bean;

public class CarInfo {
    public String logo;
    public String name;
    public String model;
    public String brand;
}
