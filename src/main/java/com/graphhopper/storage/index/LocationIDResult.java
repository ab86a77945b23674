/*
 * Holds the outcome of a location lookup: the closest node, its weight and a way index. The
 * defaults mark it as empty. isValid stays false until a node of 0 or more is set, and the weight
 * starts at Double.MAX_VALUE. Only classes in the same package can set the node.
 */
package com.graphhopper.storage.index;

public class LocationIDResult {

    private double weight = Double.MAX_VALUE;
    private int wayIndex = -3;
    private int closestNode = -1;

    void setClosestNode(int closestNode) {
        this.closestNode = closestNode;
    }

    public int getClosestNode() {
        return closestNode;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * The way index is only stored and printed by toString; nothing here reads it back.
     */
    public void setWayIndex(int wayIndex) {
        this.wayIndex = wayIndex;
    }

    public boolean isValid() {
        return closestNode >= 0;
    }

    @Override
    public String toString() {
        return closestNode + ", " + weight + ", " + wayIndex;
    }
}
