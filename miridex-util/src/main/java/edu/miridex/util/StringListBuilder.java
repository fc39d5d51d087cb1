/*
 * Joins values into one comma-separated string, skipping any value that StringUtil.isEmpty reports
 * as empty.
 */
package edu.miridex.util;

/** Builds a comma separated list of values. */
public class StringListBuilder {
	StringBuilder sb=new StringBuilder();
	
	public StringListBuilder()
	{
		
	}
	
	public StringListBuilder(String s)
	{
		sb.append(s);
	}

	public void append( Object o )
	{
		if (StringUtil.isEmpty(o)) return;
		// A comma comes before every item except the first, so new StringListBuilder("a") followed
		// by append("b") gives "a,b".
		if (sb.length() != 0) sb.append(",");
		
		sb.append(o.toString());
	}

	public void append( Object o , Object choice)
	{
		if (!StringUtil.isEmpty(choice)) {
			append(o);
		}
	}
	
	@Override
	public String toString() {
		return sb.toString();
	}
}
