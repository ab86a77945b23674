/*
 * Mutable Point holding the id, location and renderer given at construction, plus state that a
 * view rewrites on every draw. AppuntaView.onDraw sets distance and drawn, the subclass's place
 * sets x and y, and onTouchEvent reads x, y and drawn to find the tapped point. These values
 * therefore describe the last frame only and are not meant to be set by other code.
 */
package com.appunta.android.point.impl;

import android.graphics.Bitmap;
import android.location.Location;

import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

/**
 * A point at a location, drawn by its renderer; x, y and distance are set by the view showing it.
 */
public class SimplePoint implements Point {

	private int id;
	private Location location;
	private PointRenderer renderer;
	private String name;
	/**
	 * Screen position in view pixels from the last time place ran; when drawn is false it may
	 * still hold an older frame's position.
	 */
	private float x;
	private float y;
	/**
	 * Metres from the view's position, recomputed on every draw even for points that end up
	 * undrawn.
	 */
	private double distance;
	private Bitmap bitmap;
	/**
	 * Whether the last draw showed the point; only drawn points can be hit by a tap.
	 */
	private boolean drawn;
	private boolean selected;

	public SimplePoint(int id, Location location, PointRenderer renderer) {
		this.id = id;
		this.location = location;
		this.renderer = renderer;
	}

	public Location getLocation() {
		return location;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getDistance() {
		return distance;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public PointRenderer getRenderer() {
		return renderer;
	}

	/**
	 * A new location is used from the view's next draw, which this setter does not trigger.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setRenderer(PointRenderer renderer) {
		this.renderer = renderer;
	}

	public boolean isDrawn() {
		return drawn;
	}

	public void setDrawn(boolean drawn) {
		this.drawn = drawn;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
