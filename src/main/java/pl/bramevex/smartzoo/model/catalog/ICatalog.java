/*
 * Read-only view of a catalog entry: its id, name and list of animals.
 */
package pl.bramevex.smartzoo.model.catalog;

import java.util.ArrayList;

import pl.bramevex.smartzoo.model.object.DetailsObject;

public interface ICatalog {

    int getId();
    String getName();
    ArrayList<DetailsObject> getAnimals();
}
