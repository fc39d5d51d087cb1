package edu.miridex.cli;

/**
 * The constraint enumeration for an Argument and Option.
 */
public enum Constraint {
	/**
	 * The Option or Argument is optional.
	 */
	OPTIONAL,
	
	/**
	 * The Option or Argument is required.
	 */
	REQUIRED;

    /**
     * Determines whether the Option or Argument is required.
     * 
     * @return true iff the Argument is required
     */
    public boolean isRequired() {
        // Comparing with == is enough because enum constants are singletons.
        return this == REQUIRED;
    }

    /**
     * Determines whether the Option or Argument is optional.
     * 
     * @return true iff the Argument is optional
     */
    public boolean isOptional() {
        return this == OPTIONAL;
    }
}
