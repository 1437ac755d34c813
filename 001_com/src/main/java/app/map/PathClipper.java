package app.map;

import com.nokia.maps.service.TransitService;
import com.nokia.map.ScreenPoint;
import java.util.Vector;

/**
 * A Path describes the points of a polygon relative to the current viewable map.
 * It clips the polygon within the designated viewing area by using a simple 
 * boundary intersection procedure.
 */
public final class PathClipper
{
  /**
   * Holds PixelPoint and ScreenPoint elements alike, but getVertex casts each one to PixelPoint, so
   * anything read through it must be a PixelPoint.
   */
  public final Vector points = new Vector();
  /**
   * This is never reset, so it carries over between wrapCoordinates calls. Once set, a wrap found
   * in a later call before any shift throws.
   */
  boolean flipped = false;
  private boolean closed ;

  public PathClipper()
  {
    this( false );
  }

  public PathClipper( boolean closed )
  {
    this.closed = closed;
  }

  /** Shift the x coordinates of this path if it wraps so that it is continuous. */
  public final void wrapCoordinates( int globeWidth )
  {
    boolean shifted = false;
    ScreenPoint last;
    int start;

    // A closed path starts at vertex 1 and compares it with vertex 0. An open path starts at
    // vertex 0 and compares it with the last vertex.
    if( closed )
    {
      start = 1;
      last = getVertex( 0 );
    }
    else 
    {
      start = 0;
      last = getVertex( points.size() - 1 );
    }

    for( int i = start; i < points.size(); i++ )
    {
      ScreenPoint point = getVertex( i );

      int lastX = last.getX();
      // A negative predecessor is moved up one globe width first; with globeWidth 256, -10 becomes
      // 246.
      if( lastX < 0 )
      {
        lastX += globeWidth;
      }

      // Figure out if we need to wrap?
      int diff = point.getX() - lastX;
      // With globeWidth 256, a difference of 128 or -129 counts as a wrap, but -128 does not.
      if( diff >= globeWidth/2 || diff < -globeWidth/2 )
      {
        if( !flipped )
        {
          // The first wrap is accepted.
          flipped = true;
        }
        else if( !shifted )
        {
          throw new RuntimeException( "Sorry I cannot deal with this shape." );
        }

        shifted = true;
      }

      if( shifted )
      {
        // Once wrapped, the following points are shifted back by one globe width.
        point.translate( -globeWidth, 0 );
      }

      last = point;
    }
  }

  /** Copy the points of this path, scaled down by the given shift factor, into dest. */
  public final void copyScaledTo( Vector dest, int shiftFactor )
  {
    for( int i = 0; i < points.size(); i++ )
    {
      ScreenPoint pathPoint = getVertex( i );         
      ScreenPoint point = new ScreenPoint( pathPoint );  
      // A shiftFactor equal to MAX_ZOOM gives shift 0 and copies values unchanged. Each level
      // lower halves them, rounding toward negative infinity, so -5 becomes -3.
      int shift = TiledViewport.maxZoom - shiftFactor;
      point.setX( pathPoint.getX() >> shift );
      point.setY( pathPoint.getY() >> shift );
      dest.addElement( point );
    }
  }

  /** Add a point to the helper path */
  public final void addVertex( PixelPoint p )
  {
    points.addElement( p );
  }

  /** Extract a point from the helper path */
  public final PixelPoint getVertex( int index )
  {
    return ( PixelPoint )points.elementAt( index );
  }

  /** Add a point to the path. */
  public final void addPoint( ScreenPoint p )
  {
    points.addElement( p );
  }

  /** Copy this path and return the result as a new object.. */
  private PathClipper copyPath()
  {
    PathClipper p = new PathClipper();
    for( int i = 0; i < points.size(); i++ )
    {
      // The copy shares the same point objects and is always open.
      p.addVertex( getVertex( i ) );     
    }
    return p;
  }
  
  /** Reset this path. */
  private void clearPath() { points.setSize( 0 ); }

  /** 
   * Perform a simple line clip on this path, clipping it to the given rectangle.
   * Return the result as a new path.
   */
  public final PathClipper clipTo( Rect r )
  {
    PathClipper output = new PathClipper();
    // Need at least two points:
    if( points.size() < 2 )
    {
      return output;
    }
    
    // Clipping only builds new lists, so this path's points stay intact for the coverage test
    // below.
    PathClipper input = copyPath();
    // Sutherland-Hodgman clipping against edges 0 to 3 (right, bottom, left, top). It stops once
    // fewer than three points remain, and a two-point path skips it entirely.
    for( int edge = 0; edge < 4 && input.points.size() >= 3; edge++ )
    {
      // Clear output polygon
      output.clearPath();
      // Starting from the last vertex also clips the closing segment from last to first.
      PixelPoint sp = input.getVertex( input.points.size() - 1 );
      for( int j = 0; j < input.points.size(); j++ )
      {
        PixelPoint p = input.getVertex( j );
        // Inside to inside keeps p. Inside to outside adds the crossing. Outside to inside adds
        // the crossing, then p. Outside to outside adds nothing.
        if( isInsideEdge( r, sp, edge ) )
        {
          if( isInsideEdge( r, p, edge ) )
          {
            output.addPoint( p );
          }
          else 
          {
            PixelPoint i = intersectEdge( r, sp, p, edge );
            output.addPoint( i );
          }
        }
        else 
        {
          if( isInsideEdge( r, p, edge ) )
          {
            PixelPoint i = intersectEdge( r, sp, p, edge );
            output.addPoint( i );
            output.addPoint( p );
          }
        }
        sp = p;
      }
      // The next edge clips a copy, because clearPath at the top of the loop would otherwise empty
      // the input too.
      input = output.copyPath();
    }
    // The rectangle doesn't intersect the line. 
    if( output.points.size() == 0 )
    {
      /* Either the polygon lies outside the visible area, 
       or the polygon completely covers the visible area. */

      /* Return a rectangle which is the viewing rectangle. */
      PathClipper tempPath = new PathClipper();
      tempPath.addPoint( new PixelPoint( r.left, r.top ) );
      tempPath.addPoint( new PixelPoint( r.left, r.bottom ) );
      tempPath.addPoint( new PixelPoint( r.right, r.bottom ) );
      tempPath.addPoint( new PixelPoint( r.right, r.top ) );

      /* See if we need to return the viewing area or an empty polygon. */
      for( int i=0; i<tempPath.points.size(); i++)
      {
        /* get the x and y coordinate of the viewing rectangle */
        int x = tempPath.getVertex(i).getX();
        int y = tempPath.getVertex(i).getY();
        int i0, i1;
        boolean inside = false;
        // Even-odd test: each edge straddling the corner's y toggles inside when the crossing lies
        // beyond x. The half-open range counts a shared vertex once and skips horizontal edges, so
        // y1 - y0 is never zero.
        for (i0=0, i1=points.size()-1; i0<points.size(); i1=i0, i0++) {
          int x0 = getVertex(i0).getX();
          int y0 = getVertex(i0).getY();
          int x1 = getVertex(i1).getX();
          int y1 = getVertex(i1).getY();
          int crossingX;
          if (((y0<=y) && (y < y1)) ||
            ((y1<=y) && (y < y0)))
           {
            // Integer division truncates: from (0,0) to (10,3) at y 1 the crossing is 10 * 1 / 3 =
            // 3.
            crossingX = (x1 - x0) * (y - y0) / (y1 - y0) + x0;
            if (x < crossingX)
            {
              inside = (inside == false);
            }
          }
        }
        // One corner outside is enough to return an empty path. The rectangle is returned only if
        // all four corners are inside.
        if (inside == false)
        {
          return new PathClipper();
        }
      }
      return tempPath;
    }
    else if( ( output.points.size() < 3 ) )
    {
      // Fewer than three points cannot form a polygon, so the result is emptied.
      output.clearPath();
    }

    /* The rectangle intersect the polygon. */
    return output;
  }

  /** Return the intersection point of i and j with rectangle r. */
  private static PixelPoint intersectEdge( Rect r, ScreenPoint i, ScreenPoint j, int edge )
  {
    // An edge outside 0 to 3 leaves the fixed coordinate at -1.
    int x = -1, y = -1;
    switch( edge )
    {
    case 0: x = r.right; break;
    case 1: y = r.bottom; break;
    case 2: x = r.left; break;
    case 3: y = r.top; break;
    }

    // A segment with equal getX() values can only straddle edge 1 or 3, where y is already set.
    if( i.getX() == j.getX() )
    {
      // The line is vertical: both points have the same x
      x = j.getX();
    }
    else if( i.getY() == j.getY() )
    {
      // The line is horizontal: both points have the same y
      y = j.getY();
    }
    else
    {
      // Points (0,0) and (10,5) give m 0.5 and b 0, so a right edge of 4 passes 2.0 to TransitService.round.
      float m = ( float )( i.getY() - j.getY() ) / ( i.getX() - j.getX() );
      float b = i.getY() - m * i.getX();
      switch( edge )
      {
      case 0:
      case 2:
        // y = mx+b
        y = TransitService.round( m * x + b );
        break;
      case 1:
      case 3:
        // y = mx+b ... x = (y-b)/m
        x = TransitService.round( ( y - b ) / m );
        break;
      default:
      }
    }
    return new PixelPoint( x, y );
  }

  /** Return true if p is on the inside of the given rectangle r, along the given edge. */
  private static boolean isInsideEdge( Rect r, PixelPoint p, int edge )
  {
    switch( edge )
    {
    case 0:
      return p.getX() <= r.right;
    case 1:
      return p.getY() <= r.bottom;
    case 2:
      return p.getX() >= r.left;
    case 3:
      return p.getY() >= r.top;
    }
    throw new RuntimeException( "Hmmm" );
  }
}
