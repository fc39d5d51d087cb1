/*
 * Abstract base class that declares no fields, constructors or methods.
 */
package edu.miridex.adapt.ca;

public abstract class CaAction
{
}
