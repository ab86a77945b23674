package pl.bramevex.smartzoo.service;

/**
 * Keeps POI ids and event ids in two separate holders, and every bulk operation below applies to
 * both.
 */
public class DoubleIdsHolder {
	public final IdsHolder<Integer> pois = new IdsHolder<Integer>();
	public final IdsHolder<Integer> events = new IdsHolder<Integer>();

	/**
	 * Adds all data to this DoubleIdsHolder object
	 * @param doubleIdsHolder item which contains all pois and events
	 */
	public void addAll(DoubleIdsHolder doubleIdsHolder) {
		pois.addAll(doubleIdsHolder.pois);
		events.addAll(doubleIdsHolder.events);
	}

	/**
	 * Remove all data from this DoubleIdsHolder object
	 * @param doubleIdsHolder item which contains all pois and events
	 */
	public void removeAll(DoubleIdsHolder doubleIdsHolder) {
		pois.removeAll(doubleIdsHolder.pois);
		events.removeAll(doubleIdsHolder.events);
	}

	public boolean isEmpty() {
		// Counts as empty only when both holders are empty.
		return pois.isEmpty() && events.isEmpty();
	}

	public int size() {
		return pois.size()+events.size();
		
	}

	public void clear() {
		pois.clear();
		events.clear();
	}

}
