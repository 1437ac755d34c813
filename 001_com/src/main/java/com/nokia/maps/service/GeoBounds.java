package com.nokia.maps.service;

/**
 * <p> Defines the bounding rectangle with north-west and south-east geo locations.</p>
 */
public final class GeoBounds{

	private GeoPoint southEast;
	private GeoPoint northWest;
	
	
	/**
	 * Creates bounding box with equal north-west and south-east coordinates.
	 * 
	 * @param point north-west and south-east corner of the bounding box
	 */
	public GeoBounds(GeoPoint point){
		// Passing the same point twice gives a zero-area box, which passes the latitude check.
		this(point, point);
	}

	/**
	 * Draws a boundary by giving topLeft(northWest) (Latitude, Longitude) and bottomRight(southEast) (Latitude, Longitude).
	 * The south-east latitude must not be greater than the north-west latitude.
	 * 
	 * @param northWest the north-west corner of the bounding box
	 * @param southEast the south-east corner of the bounding box
	 */
	public GeoBounds(GeoPoint northWest, GeoPoint southEast){
		// Both corners are copied, so later changes to the caller's points do not alter these
		// bounds.
		this.southEast = new GeoPoint( southEast);
		this.northWest = new GeoPoint( northWest);
		// The negated form also rejects a NaN latitude, which GeoPoint's range check lets through.
		if (!(this.southEast.getLatitude() <= this.northWest.getLatitude())) {
			throw new IllegalArgumentException();
		}
	}
	
	
	
	public final GeoPoint getSouthEast(){
		return this.southEast;
	}
	
	public final GeoPoint getNorthWest(){
		return this.northWest;
	}	
	
	
	/**
	 * Returns bounds covering both this instance and the given region.
	 * 
	 * @param region region to be united with this instance
	 * @return united bounds
	 */
	public final GeoBounds union(GeoBounds region){
		
		// Works in grid coordinates, where grid latitude grows southward from the north pole and
		// grid longitude runs 0..360.
		double nw[] = this.toGridCoords(this.northWest);
		double se[] = this.toGridCoords(this.southEast);
		double nw1[] = this.toGridCoords(region.northWest);
		double se1[] = this.toGridCoords(region.southEast);
		
		
		// Starts from the given region's corners, then takes this instance's corner on any axis
		// where it is further out.
		double newNorthWest[] = new double[]{nw1[0], nw1[1]};
		double newSouthEast[] = new double[]{se1[0], se1[1]};
		
		// For each axis, the smaller grid value of the two north-west corners and the larger of
		// the two south-east corners are kept.
		if (nw[0] < nw1[0] ) {
			newNorthWest[0] = nw[0]; 
		}
		if (se[0] > se1[0]) {	
			newSouthEast[0] = se[0];
		}
		if (nw[1] < nw1[1]) {		
			newNorthWest[1] = nw[1];
		}
		if (se[1] > se1[1]) {		
			newSouthEast[1] = se[1];
		} 
		
		// The first argument becomes the north-west corner, matching the constructor's parameter
		// order.
		return new GeoBounds( fromGridCoords( newNorthWest ), fromGridCoords( newSouthEast ) );
	}
	
	/**
	 * A method for checking if point is inside in the geoBound rectangle.
	 * Points on the edge count as inside.
	 * 
	 * @param point GeoPoint
	 * @return <tt>true</tt> if inside; <tt>false</tt> otherwise.
	 */
	private boolean contains(GeoPoint point){
		double[] pointGrid = toGridCoords(point);
		if ( 	toGridCoords(northWest)[0] <= pointGrid[0] &&
				toGridCoords(southEast)[0] >= pointGrid[0] &&
				toGridCoords(northWest)[1] <= pointGrid[1] && 
				toGridCoords(southEast)[1] >= pointGrid[1] ) {
			
			return true;
		}
		return false;
	}
	
	
	/*
	 * A method for checking whether the given region overlaps this instance.
	 * At least one corner of the given region must lie inside this instance's boundaries.
	 * 
	 * @param region given geoBound
	 * @return <tt>true</tt> if a corner of the region is inside this instance, else returns <tt>false</tt>
	 */
	public final boolean intersects(GeoBounds region){
		// Only the given region's two corners are tested, so a region that contains this instance
		// without a corner inside it returns false.
		if ( this.contains( region.northWest ) || this.contains( region.southEast)){
			return true;
		}
		return false;
	}

	
	/**
	 * Calculates center of the geo bound rectangle.
	 * 
	 * @return geo point on the center of the geo bound rectangle.
	 */
	public final GeoPoint getCenter(){
		double[] nw = toGridCoords(this.northWest);
		double[] se = toGridCoords(this.southEast);
		
		// Midpoint is taken in grid space. For example corners (10,20) and (0,0) give grid (80,200)
		// and (90,180), midpoint (85,190), which becomes (5,10).
		double midLat = nw[0] + ((se[0] - nw[0]) / 2);
		double midLon = nw[1] + ((se[1] - nw[1]) / 2);
		
		return fromGridCoords(new double[]{midLat,midLon});
	}
	
	
	
	
	

	

	//Maps latitude to [0,180] counted from the north pole and longitude to [0,360].
	private static double[] toGridCoords(GeoPoint point){
		double lat =point.getLatitude();
		double lon = point.getLongitude();
		// For example latitude 30 becomes 60, and -30 becomes 120.
		if ( lat<0 ) lat=-lat + 90d;
		else lat = 90d - lat;
		// For example longitude -170 becomes 10.
		lon = lon + 180d;
		return new double[] { lat, lon };
	}
	
	private static GeoPoint fromGridCoords( double[] grid ){
		// Arrays with fewer than two elements give null rather than an exception.
		if( grid.length < 2 ) return null;
		// Inverse of toGridCoords. Grid 60 gives latitude 30, grid 120 gives -30, and grid
		// longitude 10 gives -170.
		double lat = grid[0] < 90 ?
				90d - grid[0] : -(grid[0] - 90);
		double lon = grid[1] < 180 ?
				-(180 - grid[1]) : grid[1] - 180;
		// Altitude is lost in grid conversion, so the rebuilt point has NaN (unknown) altitude.
		return new GeoPoint(lat, lon, Float.NaN);
	}
	
}
