/*
 * Holds one catalog group: its id, name, description, optional image and list of animals, with id,
 * name and animals exposed through ICatalog. Each constructor fills only part of the state. One
 * sets the description and leaves animals null, the other sets animals and leaves the description
 * null, and the image is set only through setImage. Equality and hashing use the id alone.
 */
package pl.bramevex.smartzoo.model.catalog;

import java.util.ArrayList;

import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.object.DetailsObject;

public class CatalogGroupModel implements ICatalog {

    private int groupId;
    private Image image;
    private String groupName;
    private String description;
    private ArrayList<DetailsObject> animals;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CatalogGroupModel(int groupId, String groupName, String description) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through
     * getAnimals.
     */
    public CatalogGroupModel(int groupId, String groupName, ArrayList<DetailsObject> animals) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.animals = animals;
    }

    /**
     * Changes the value equals and hashCode rely on, so a group already held in a hash-based
     * collection stays filed under its old hash.
     */
    public void setId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String groupName) {
        this.groupName = groupName;
    }

    public void setAnimals(ArrayList<DetailsObject> animals) {
        this.animals = animals;
    }

    @Override
    public int getId() {
        return this.groupId;
    }

    @Override
    public String getName() {
        return this.groupName;
    }

    @Override
    public ArrayList<DetailsObject> getAnimals() {
        return this.animals;
    }

    /**
     * Groups are the same when their ids are, so the catalog filter finds a group it copied.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CatalogGroupModel && ((CatalogGroupModel) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        return groupId;
    }
}
