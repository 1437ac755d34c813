package app.map;

/**
 * A key for a rectangular region.
 */
public final class RectKey
{
  private Rect bounds;

  public RectKey( Rect r )
  {
    this.bounds = new Rect( r );
  }

  /** Compute a reliable and uniform hashcode based on the values of the coordinates. */
  public final int hashCode()
  {
    // Distinct weights make swapped coordinates hash apart: left 1, right 0 gives 11 more than the
    // constant, the reverse gives 1. Overflow wraps silently.
    final int c = 0x12345678;
    int hash = c;
    hash += bounds.right;
    hash += bounds.left * 11;
    hash += bounds.top * 23;
    hash += bounds.bottom * 101;
    return hash;
  }

  /** The keys are identical only if the boundaries are identical. */
  public final boolean equals( Object other )
  {
    // Compares the same four fields the hash uses, so equal keys always hash equally.
    if( other == null ) return false;
    RectKey key = ( RectKey )other;
    if( bounds.right != key.bounds.right ) return false;
    if( bounds.left != key.bounds.left ) return false;
    if( bounds.bottom != key.bounds.bottom ) return false;
    if( bounds.top != key.bounds.top ) return false;
    return true;
  }
}
