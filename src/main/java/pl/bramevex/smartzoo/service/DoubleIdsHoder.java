/*
 * Keeps two id holders, one for points of interest and one for events, and applies every bulk
 * operation to both of them together.
 */
package pl.bramevex.smartzoo.service;

/**
 * Simple POJO class holding pair of sets for pois & events.
 */
public class DoubleIdsHoder {
    public final IdsHolder<Integer> pois = new IdsHolder<Integer>();
    public final IdsHolder<Integer> events = new IdsHolder<Integer>();
    public void addAll(DoubleIdsHoder other){
        pois.addAll(other.pois);
        events.addAll(other.events);
    }
    public void removeAll(DoubleIdsHoder other){
        pois.removeAll(other.pois);
        events.removeAll(other.events);
    }
    public boolean isEmpty(){
        return pois.isEmpty() && events.isEmpty();
    }
    public int size(){
        // Sums both holders, so an id present in both pois and events counts twice.
        return pois.size() + events.size();
    }
    public void clear(){
        pois.clear(); ; events.clear();
    }
}
