/*
 * Wraps a HashSet that is created lazily on the first add or addAll, so a holder that is never
 * written holds no set. Reads and removals treat a missing set as empty, while writes call
 * ensureExists first. Once created, the set is never dropped again; clear only empties it.
 */
package pl.bramevex.smartzoo.service;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Simple wrapper class for sets that brings initialization on demand.
 */
class IdsHolder<K> {
    /**
     * Stays null until the first add, so every reader must treat null as empty.
     */
    private Set<K> ids;

    private void ensureExists(){
        if(this.ids == null){
            this.ids = new HashSet<K>();
        }
    }

    /**
     * Returns null while nothing has been added yet.
     */
    public Set<K> get(){
        // Hands out the live set, not a copy, so changes made through it show in this holder.
        // After clear it is an empty set, not null.
        return this.ids;
    }

    public boolean add(K id){
        this.ensureExists();
        // Set.add semantics: a duplicate id leaves the set unchanged and returns false.
        return this.ids.add(id);
    }

    public boolean isEmpty(){
        return (this.ids == null || this.ids.isEmpty());
    }

    public void clear(){
        if(this.ids != null)
            this.ids.clear();
    }

    public boolean contains(Object object) {
        return (this.ids == null)? false : this.ids.contains(object);
    }

    public boolean addAll(IdsHolder<? extends K> other){
        // An empty other returns false without creating this set, and never passes its possibly
        // null set on.
        return (other.isEmpty())? false : this.addAll(other.get());
    }

    public boolean addAll(Collection<? extends K> col){
        this.ensureExists();
        return this.ids.addAll(col);
    }

    public boolean removeAll(IdsHolder<? extends K> other){
        return (other.isEmpty())? false : this.removeAll(other.get());
    }

    public boolean removeAll(Collection<?> col) {
        // A set that was never created has nothing to remove.
        return (this.ids != null)? this.ids.removeAll(col) : false;
    }

    public boolean remove(Object object) {
        return (this.ids == null)? false : this.ids.remove(object);
    }

    public int size() {
        return (this.ids == null)? 0 : this.ids.size();
    }
}
