package pl.bramevex.smartzoo.model.poi;

/**
 * Grupa punktów POI.
 */
public class PoiGroup {
}
