package any.core.dataset;

/**
 * Fixed set of row job types. The private constructor limits instances to the four constants, so
 * they can be compared with ==, and toString gives the one-letter code.
 */
public class NJobTypeEnum
{
	private final String name;

	private NJobTypeEnum(String name) {
		this.name = name;
	}

	public String toString() {
		return this.name;
	}

	/**
	 * job type normal  
	 */
	public final static NJobTypeEnum NORMAL = new NJobTypeEnum("N");
	
	/**
	 * job type insert
	 */
	public final static NJobTypeEnum CREATE = new NJobTypeEnum("C");
	
	/**
	 * job type update
	 */
	public final static NJobTypeEnum UPDATE = new NJobTypeEnum("U");
	
	/**
	 * job type delete
	 */
	public final static NJobTypeEnum DELETE = new NJobTypeEnum("D");
}
