/*
 * Declares a static start method that takes a query string and returns without acting.
 */
package ru.dorberio.allosetia.dependencies;

public class DistanceLevensteinSearch {

    public static void start(String q){
    }

}
