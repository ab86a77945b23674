/*
 * A point drawn over the camera view. It combines a Location, screen coordinates x and y, an id, a
 * name, a distance, an optional bitmap and a PointRenderer, plus drawn and selected flags. The
 * three renderers read x, y and name, and also distance or bitmap.
 */
package com.appunta.android.point;

import android.graphics.Bitmap;
import android.location.Location;

import com.appunta.android.point.renderer.PointRenderer;

public interface Point {

    public Location getLocation();

    /**
     * Screen coordinate that every renderer treats as the centre of what it draws.
     */
    public float getX();

    public float getY();

    public int getId();

    public String getName();

    public double getDistance();

    public Bitmap getBitmap();

    public PointRenderer getRenderer();

    public void setLocation(Location location);

    public void setX(float x);

    public void setY(float y);

    public void setId(int id);

    public void setName(String name);

    public void setDistance(double distance);

    public void setBitmap(Bitmap bitmap);

    public void setRenderer(PointRenderer renderer);

    public boolean isDrawn();

    public void setDrawn(boolean drawn);

    public boolean isSelected();

    public void setSelected(boolean selected);

}
