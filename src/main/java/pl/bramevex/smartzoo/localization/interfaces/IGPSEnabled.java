package pl.bramevex.smartzoo.localization.interfaces;

/**
 * Implemented by components that must react when GPS is switched off.
 */
public interface IGPSEnabled{

	/**
	 * Ustawia sie gdy GPS nie jest włączony
	 */
	void setGpsNotEnabled();

}
