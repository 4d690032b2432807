package assignment;

/**
 * A 2D vector for the spring layout: positions, velocities and forces
 */
public class graphVector
{
	public double x;
	public double y;

	public graphVector( double x, double y )
	{
		this.x = x;
		this.y = y;
	}

	/** Adds v to this vector */
	public void add( graphVector v )
	{
		x += v.x;
		y += v.y;
	}

	/** Multiplies this vector by d */
	public void scalarMultiply( double d )
	{
		x *= d;
		y *= d;
	}

	/** Returns a new vector a + b */
	public static graphVector add( graphVector a, graphVector b )
	{
		return new graphVector( a.x + b.x, a.y + b.y );
	}

	/** Returns a new vector v * d */
	public static graphVector scalarMultiply( graphVector v, double d )
	{
		return new graphVector( v.x * d, v.y * d );
	}

	public double length()
	{
		return Math.sqrt( x * x + y * y );
	}

	/** Returns a new vector of length 1 in the same direction */
	public graphVector getUnit()
	{
		return scalarMultiply( this, 1.0 / length() );
	}

	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
