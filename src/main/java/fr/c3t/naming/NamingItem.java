/*
 * Holds one directory entry's Attributes and reads them by raw name or by descriptor: get returns
 * the first value as text or null, and getList returns every value and is empty rather than null
 * when the attribute is absent.
 */
package fr.c3t.naming;

import java.util.List;

import javax.naming.directory.Attributes;

public class NamingItem
{
	protected final Attributes attributes;
	
	protected NamingItem(Attributes attributes)
	{
		this.attributes = attributes;
	}
	
	@Override
	public String toString()
	{
		return attributes.toString();
	}

	public String get(String attributeName)
	{
		return NamingUtil.getStringAttribute(attributes, attributeName);
	}
	
	public List<String> getList(String attributeName)
	{
		return NamingUtil.getStringAttributes(attributes, attributeName);
	}

	public String get(NamingUtil.AttributeDescriptor attributeDescriptor)
	{
		return NamingUtil.getStringAttribute(attributes, attributeDescriptor.getName());
	}
	
	public List<String> getList(NamingUtil.AttributeDescriptor attributeDescriptor)
	{
		return NamingUtil.getStringAttributes(attributes, attributeDescriptor.getName());
	}
}
