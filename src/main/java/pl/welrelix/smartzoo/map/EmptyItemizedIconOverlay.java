/*
 * Item overlay with no items: it passes a new empty list, null as the second argument and the
 * resource proxy to MyItemizedIconOverlay, and enabling and checking enabled state are handled by
 * the superclass.
 */
package pl.welrelix.smartzoo.map;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Pusta kategoria Itemów
 */
public class EmptyItemizedIconOverlay extends MyItemizedIconOverlay<OverlayItem> {

	public EmptyItemizedIconOverlay(ResourceProxy resourceProxy) {
		super(new ArrayList<OverlayItem>(), null, resourceProxy);
	}

	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
	}
	
	@Override
	public boolean isEnabled(){
		return super.isEnabled();
	}

}
